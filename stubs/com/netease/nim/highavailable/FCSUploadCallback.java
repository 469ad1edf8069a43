// Stands in for the native high-availability library's FCS upload callback type (not available
// here). Only the type is named by the SDK's code in the build.
package com.netease.nim.highavailable;

public interface FCSUploadCallback {
}
