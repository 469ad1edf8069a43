// Stands in for the native high-availability library's callback HighAvailableNetworkCallback: the query it asks for the device's connection type.
package com.netease.nim.highavailable;

public interface HighAvailableNetworkCallback {

    int queryConnectionType();
}
