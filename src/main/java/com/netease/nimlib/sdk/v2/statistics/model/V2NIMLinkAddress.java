/*
 * Carries one link address to statistics listeners as an immutable value: the constructor fixes
 * host, port, protocols, proxy, address and operation type, the getters read them back, and
 * toString prints a short form.
 */
package com.netease.nimlib.sdk.v2.statistics.model;

/**
 * A link address as statistics listeners receive it.
 */
public class V2NIMLinkAddress {
    private final String host;
    private final int port;
    private final int ipProtocol;
    private final int transportProtocol;
    private final String proxyAddress;
    private final String address;
    private final int operationType;

    public V2NIMLinkAddress(String host, int port, int ipProtocol, int transportProtocol, String proxyAddress, String address, int operationType) {
        this.host = host;
        this.port = port;
        this.ipProtocol = ipProtocol;
        this.transportProtocol = transportProtocol;
        this.proxyAddress = proxyAddress;
        this.address = address;
        this.operationType = operationType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getIpProtocol() {
        return ipProtocol;
    }

    public int getTransportProtocol() {
        return transportProtocol;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public String getAddress() {
        return address;
    }

    public int getOperationType() {
        return operationType;
    }

    @Override
    public String toString() {
        // The short form leaves out host, port and proxyAddress; for example address "a",
        // ipProtocol 1, transportProtocol 2 and operationType 3 print as V2NIMLinkAddress{a, ip=1,
        // transport=2, operation=3}, and a null address prints as "null".
        return "V2NIMLinkAddress{" + address + ", ip=" + ipProtocol + ", transport=" + transportProtocol + ", operation=" + operationType + "}";
    }
}
