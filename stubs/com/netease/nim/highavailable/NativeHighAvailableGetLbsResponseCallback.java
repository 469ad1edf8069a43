// Stand-in for the vendor's native high-availability library's LBS callback
// (com.netease.nim.highavailable.NativeHighAvailableGetLbsResponseCallback): hears each LBS
// answer, its result code and the response text. Here the SDK's LbsManager calls it.
package com.netease.nim.highavailable;

public interface NativeHighAvailableGetLbsResponseCallback {

    void onGetLbsResponse(int resultCode, String lbsResponse);
}
