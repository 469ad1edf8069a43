// Stands in for the native high-availability library's callback HighAvailableVoidCallback: a done signal without a value.
package com.netease.nim.highavailable;

public interface HighAvailableVoidCallback {

    void onCallBack();
}
