// Stands in for the native high-availability library's FCS result codes.
package com.netease.nim.highavailable.enums;

public enum HAvailableFCSErrorCode {
    kSuccess,
    kError
}
