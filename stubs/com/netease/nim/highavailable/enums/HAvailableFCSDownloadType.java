// Stands in for the native high-availability library's FCS download kinds (not available here):
// the two kinds the SDK asks for.
package com.netease.nim.highavailable.enums;

public enum HAvailableFCSDownloadType {
    kThumbnail,
    kVideoCover
}
