// Stands in for the native high-availability library's network communicator: keeps the query it
// asks for the connection type.
package com.netease.nim.highavailable;

public class HighAvailableNetworkCommunicator {

    public enum ConnectionType {
        CONNECTION_UNKNOWN,
        CONNECTION_WIFI,
        CONNECTION_XG,
        CONNECTION_NONE
    }

    private volatile HighAvailableNetworkCallback connectionTypeQuery;

    public void setConnectionTypeQuery(HighAvailableNetworkCallback callback) {
        this.connectionTypeQuery = callback;
    }

    public HighAvailableNetworkCallback getConnectionTypeQuery() {
        return connectionTypeQuery;
    }
}
