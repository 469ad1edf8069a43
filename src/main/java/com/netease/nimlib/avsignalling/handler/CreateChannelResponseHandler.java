/*
 * Handles responses to channel requests, keeping ChannelCache in step and replying to the waiting
 * caller. A failed command 2 with result 10406 removes the request's channel from the cache, and
 * any failure then replies with null. On success the event is read as a ChannelInfoResponse and
 * the command id picks the outcome: 2 only caches, 16 and 17 cache and log without a reply, 4
 * caches and replies with the full channel, and any other command replies with the base info.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.request.ChannelRequest;
import com.netease.nimlib.avsignalling.response.ChannelInfoResponse;
import com.netease.nimlib.biz.handler.BaseHandler;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.ArrayList;

/**
 * 创建房间回调
 */
public class CreateChannelResponseHandler extends BaseHandler {
    @Override
    public void onResponse(BaseEvent event) {
        BaseRequest request = getRequest(event);
        // Returns before any cache change or reply when the request asks for its response to be
        // ignored; a null request falls through.
        if (request != null && request.shouldIgnoreResponse()) {
            return;
        }

        //10406：不在房间中
        if(event.getCommandId() == 2 && event.getResultCode() == 10406){
            // The channel id comes from the request, so the cleanup is skipped when the request is
            // not a ChannelRequest.
            if(!(request instanceof ChannelRequest)){
                return;
            }
            ChannelRequest channelRequest = (ChannelRequest) request;
            ChannelCache.getInstance().removeChannel(channelRequest.getChannelId());
            Logger2.debug("CreateChannelResponseHandler", "delay channel failed (not in channel ), channel id = " + channelRequest.getChannelId());
        }

        // The 10406 case also reaches here because it is not a success, so its caller still gets a
        // null reply.
        if(!event.isSuccess()){
            reply(event, null);
        }else{
            // Assumes every successful event routed here is a ChannelInfoResponse; any other type
            // would throw ClassCastException.
            ChannelInfoResponse e = (ChannelInfoResponse) event;
            ChannelBaseInfo channelBaseInfo = e.getChannelBaseInfo();
            ArrayList<MemberInfo> memberInfo = e.getMembers();
            if(event.getCommandId() == 2){
                ChannelCache.getInstance().putChannel(new ChannelFullInfo(channelBaseInfo, memberInfo));
                return;
            }
            if (event.getCommandId() == 16 || event.getCommandId() == 17 || event.getCommandId() == 4) {
                // Uses the two-argument putChannel with false, unlike the command 2 branch above.
                ChannelCache.getInstance().putChannel(new ChannelFullInfo(channelBaseInfo, memberInfo), false);
                Logger2.debug("CreateChannelResponseHandler", (int) event.getCommandId() + " join channel succeed , channel id = " + channelBaseInfo.getChannelId());
                // Example: command 16 succeeds and is cached and logged with no reply; command 4
                // does the same plus a reply carrying a new ChannelFullInfo.
                if(event.getCommandId() == 4){
                    reply(event, new ChannelFullInfo(channelBaseInfo, memberInfo));
                }
                return;
            }
            reply(event, channelBaseInfo);
        }
    }
}
