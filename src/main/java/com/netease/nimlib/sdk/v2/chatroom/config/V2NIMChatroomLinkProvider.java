/*
 * The app's source of a chat room's link addresses ("host:port"), asked when the SDK looks up no
 * address itself.
 */
package com.netease.nimlib.sdk.v2.chatroom.config;

import java.util.List;

public interface V2NIMChatroomLinkProvider {
    List<String> getLinkAddress(String roomId, String accountId);
}
