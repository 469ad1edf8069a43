/*
 * A service the SDK's unit tests call through; its implementation answers nothing.
 */
package com.netease.nimlib.sdk.test;

import java.util.List;

public interface MockTestService {

    String mockString(Object s);

    List<String> mockStringList();
}
