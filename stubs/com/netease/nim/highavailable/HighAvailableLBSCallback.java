// Stands in for the native high-availability library's LBS ready callback.
package com.netease.nim.highavailable;

public interface HighAvailableLBSCallback {

    void onCallBack();
}
