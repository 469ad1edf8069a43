/*
 * Singleton manager whose createObject logs the call and returns a new object from
 * HighAvailableObjectNext. All its other behaviour comes from HighAvailableManager.
 */
package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableObjectNext;

/**
 * HighAvailableObject 对象管理
 */
public class HighAvailableObjectManager extends HighAvailableManager {

    private static final HighAvailableObjectManager INSTANCE = new HighAvailableObjectManager();

    public static HighAvailableObjectManager getInstance() {
        return INSTANCE;
    }

    @Override
    public HighAvailableObject createObject() {
        com.netease.nimlib.log.file.core.Logger2.d("HighAvailableObjectManager", "createHAvailableObject");
        return HighAvailableObjectNext.createHAvailableObject();
    }
}
