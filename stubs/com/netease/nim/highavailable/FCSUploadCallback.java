// Stands in for the native high-availability library's FCS upload callback: the result code, the
// size uploaded and the result text.
package com.netease.nim.highavailable;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;

public interface FCSUploadCallback {

    void onUploadResult(HAvailableFCSErrorCode code, long size, String result);
}
