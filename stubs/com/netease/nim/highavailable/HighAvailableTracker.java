// Stands in for the native high-availability library's tracker: hands each HTTP request report of
// the tool to the callback set on it.
package com.netease.nim.highavailable;

public class HighAvailableTracker {

    private volatile HighAvailableTrackerCallback havHttpRequestTracker;

    public void setHavHttpRequestTracker(HighAvailableTrackerCallback callback) {
        this.havHttpRequestTracker = callback;
    }

    void report(String json) {
        HighAvailableTrackerCallback callback = havHttpRequestTracker;
        if (callback != null) {
            callback.onHavHttpRequestTrackerReport(json);
        }
    }
}
