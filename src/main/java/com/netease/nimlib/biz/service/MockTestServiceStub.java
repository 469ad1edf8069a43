/*
 * Unit-test helper implementation of the mock service, whose two methods return null without doing
 * any other work.
 */
package com.netease.nimlib.biz.service;

import com.netease.nimlib.sdk.test.MockTestService;
import com.netease.nimlib.task.ServiceRemoteBase;

import java.util.List;

/**
 * 纯单元测试辅助实现
 **/
public class MockTestServiceStub extends ServiceRemoteBase implements MockTestService {


    @Override
    public String mockString(Object s) {
        return null;
    }

    @Override
    public List<String> mockStringList() {
        return null;
    }
}
