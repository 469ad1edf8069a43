/*
 * The conversations' stored data (in memory): the nick each P2P conversation stores for its
 * other account, and the data the server synced of each conversation, by conversation id.
 */
package com.netease.nimlib.v2.conversation.cache;

import android.content.ContentValues;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.v2.database.DatabaseManager;
import com.netease.nimlib.v2.database.V2MainDatabase;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class V2ConversationDBHelper {

    private static final V2ConversationDBHelper instance = new V2ConversationDBHelper();

    private final Map<String, String> friendNicks = new ConcurrentHashMap<>();
    private final Map<String, String> superTeamNames = new ConcurrentHashMap<>();

    private final Map<String, PushPacket> syncData = new ConcurrentHashMap<>();

    private V2ConversationDBHelper() {
    }

    /**
     * Puts the synced fields (tag 1 the conversation id) over the ones the conversation holds.
     */
    public void saveSyncData(PushPacket data) {
        String conversationId = data.getString(1);
        if (conversationId != null) {
            syncData.computeIfAbsent(conversationId, id -> new PushPacket()).putAll(data);
        }
    }

    /**
     * Null when the server synced nothing of the conversation.
     */
    public PushPacket querySyncData(String conversationId) {
        return conversationId == null ? null : syncData.get(conversationId);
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

    /**
     * Stores the super team's name with its conversation; with clear, drops it.
     */
    public void completeDataBySuperTeam(com.netease.nimlib.superteam.SuperTeam team, boolean clear) {
        if (clear || team.getName() == null) {
            superTeamNames.remove(team.getId());
        } else {
            superTeamNames.put(team.getId(), team.getName());
        }
    }

    /**
     * Null when none is stored.
     */
    public String getSuperTeamName(String teamId) {
        return superTeamNames.get(teamId);
    }
}
