/*
 * The names the P2P conversations show, by the other account (in memory): the friend's alias or
 * name, kept as friends change.
 */
package com.netease.nimlib.v2.conversation.cache;

import com.netease.nimlib.log.file.core.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConversationCache {

    private static final ConversationCache instance = new ConversationCache();

    private final Map<String, String> friendNicks = new ConcurrentHashMap<>();

    private ConversationCache() {
    }

    public static ConversationCache getInstance() {
        return instance;
    }

    /**
     * The friend's nick (none when null) for the conversation with the account; the user's own name
     * replaces it when given.
     */
    public void updateFriendNick(String account, String friendNick, String userName, boolean log) {
        String nick = userName != null ? userName : friendNick;
        if (nick == null) {
            friendNicks.remove(account);
        } else {
            friendNicks.put(account, nick);
        }
        if (log) {
            Logger2.d("ConversationCache", "friend nick of " + account + ": " + nick);
        }
    }

    /**
     * Null when the conversation shows no nick.
     */
    public String getFriendNick(String account) {
        return friendNicks.get(account);
    }
}
