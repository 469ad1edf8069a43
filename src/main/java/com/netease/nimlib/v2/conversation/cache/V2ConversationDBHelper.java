/*
 * The conversations' stored data (in memory): the nick each P2P conversation stores for its
 * other account.
 */
package com.netease.nimlib.v2.conversation.cache;

import android.content.ContentValues;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.v2.database.DatabaseManager;
import com.netease.nimlib.v2.database.V2MainDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class V2ConversationDBHelper {

    private static final V2ConversationDBHelper instance = new V2ConversationDBHelper();

    private final Map<String, String> friendNicks = new ConcurrentHashMap<>();

    private V2ConversationDBHelper() {
    }

    public static V2ConversationDBHelper getInstance() {
        return instance;
    }

    /**
     * Writes the values into the stored conversation's row of the account's V2 database; nothing
     * is written while no database is open.
     */
    public static void updateConversation(V2ConversationDBHelper helper, String conversationId, ContentValues values) {
        V2MainDatabase database = DatabaseManager.getInstance().getMainDatabase();
        if (database == null) {
            Logger2.w("V2ConversationDBHelper", "update conversation " + conversationId + ": no database");
            return;
        }
        database.update("conversation", values, "conversation_id = ?", new String[]{conversationId});
    }

    /**
     * Stores the friend's nick (or the user's own name when given) with the conversation; null
     * clears it.
     */
    public void completeDataByFriendNick(String account, String friendNick, String userName, boolean p2p) {
        if (!p2p) {
            return;
        }
        String nick = userName != null ? userName : friendNick;
        if (nick == null) {
            friendNicks.remove(account);
        } else {
            friendNicks.put(account, nick);
        }
    }
}
