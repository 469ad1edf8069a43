/*
 * The SDK's public entry to its services, as its Flutter plugin calls it:
 * NIMClient.getService(V2NIMLoginService.class).login(...).
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.v2.invocation.ServiceProxies;

public final class NIMClient {

    private NIMClient() {
    }

    public static <T> T getService(Class<T> service) {
        return ServiceProxies.get(service);
    }
}
