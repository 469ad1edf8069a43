// Stands in for the native high-availability library's callback HighAvailableTrackerCallback: a report per HTTP request made by the tool, as JSON.
package com.netease.nim.highavailable;

public interface HighAvailableTrackerCallback {

    void onHavHttpRequestTrackerReport(String json);
}
