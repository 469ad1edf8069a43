// Stands in for the native high-availability library's callback HighAvailableLogCallback: a log line of the library.
package com.netease.nim.highavailable;

public interface HighAvailableLogCallback {

    void onLog(String log);
}
