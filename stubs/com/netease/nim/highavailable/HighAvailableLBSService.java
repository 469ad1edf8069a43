// Stands in for the native high-availability library's LBS service; the SDK only holds it.
package com.netease.nim.highavailable;

public class HighAvailableLBSService {
}
