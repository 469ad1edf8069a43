package com.netease.nimlib.plugin;

import android.content.Context;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.task.ServiceRemoteBase;

import java.util.Map;

import org.json.JSONObject;

/**
 * A plugin started with the SDK: it is told of the start, and gives the handlers of the responses
 * it reads and the V2 services it implements, which the SDK registers when it starts the plugin.
 */
public interface IPlugin {

    void onPreInit(Context context);

    void onInit(Context context);

    void onLogin(Context context, boolean autoLogin, boolean removeOhterToken);

    void onLogout(Context context);

    MsgAttachment parser(int msgType, JSONObject jsonObject);

    Map<Class<? extends Response>, ResponseHandler> responseHandlers();

    /**
     * Service interface to the class implementing it (made with its no-argument constructor).
     */
    Map<Class<?>, Class<? extends ServiceRemoteBase>> services();
}
