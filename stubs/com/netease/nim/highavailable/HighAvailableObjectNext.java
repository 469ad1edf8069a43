// Stands in for the native high-availability library's object factory: a new object each call.
package com.netease.nim.highavailable;

public class HighAvailableObjectNext extends HighAvailableObject {

    public static HighAvailableObject createHAvailableObject() {
        return isLoadLibSuccess() ? new HighAvailableObjectNext() : null;
    }
}
