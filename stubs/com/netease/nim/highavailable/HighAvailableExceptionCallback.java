// Stands in for the native high-availability library's callback HighAvailableExceptionCallback: exception reports as JSON.
package com.netease.nim.highavailable;

public interface HighAvailableExceptionCallback {

    void onExceptionDataReport(String json);
}
