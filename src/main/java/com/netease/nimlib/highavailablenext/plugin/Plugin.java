/*
 * Supplies the storage, manager and high-availability config objects that the SDK's FCS code asks
 * a provider for, and registers itself as an IPlugin. Every lifecycle callback is empty. The class
 * adds no response handlers, no services and no attachment parsing. getStorage and getManager
 * build a new object on each call, while getConfig returns what
 * HighAvailableObjectManager.getInstance() gives.
 */
package com.netease.nimlib.highavailablenext.plugin;

import android.content.Context;

import com.netease.nimlib.biz.fcs.FcsManager;
import com.netease.nimlib.biz.fcs.FcsNextManager;
import com.netease.nimlib.biz.fcs.FcsServiceProvider;
import com.netease.nimlib.biz.fcs.FcsStorage;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.highavailable.HighAvailableObjectManager;
import com.netease.nimlib.task.ServiceRemoteBase;
import com.netease.nimlib.plugin.IPlugin;
import com.netease.nimlib.plugin.PluginEntry;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.v2.fcs.V2FcsStorage;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

@PluginEntry
public class Plugin implements FcsServiceProvider, IPlugin {


    /**
     * Empty, so this plugin does no work at pre-init, init, login or logout.
     */
    @Override
    public void onPreInit(Context context) {

    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onLogin(Context context, boolean autoLogin, boolean removeOhterToken) {

    }

    @Override
    public void onLogout(Context context) {

    }

    /**
     * A fresh V2FcsStorage is built per call from the string and integration type, so callers that
     * want one shared storage must keep it themselves.
     */
    @Override
    public FcsStorage getStorage(String context, int integrationType) {
        return new V2FcsStorage(context, integrationType);
    }

    @Override
    public FcsManager getManager() {
        return new FcsNextManager();
    }

    /**
     * Returns null for every message type, so this provider never builds an attachment.
     */
    @Override
    public MsgAttachment parser(int msgType, JSONObject jsonObject) {
        return null;
    }

    @Override
    public HighAvailableManager getConfig() {
        return HighAvailableObjectManager.getInstance();
    }

    /**
     * Collections.emptyMap() is immutable, so callers get no handlers and cannot add any to this
     * map.
     */
    @Override
    public Map<Class<? extends Response>, ResponseHandler> responseHandlers(){
       return Collections.emptyMap();
    }

    @Override
    public Map<Class<?>, Class<? extends ServiceRemoteBase>> services() {
        return Collections.emptyMap();
    }
}
