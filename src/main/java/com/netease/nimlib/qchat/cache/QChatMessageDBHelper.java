/*
 * The packet cache's table (qchat_message_cache in the account's QChat database): one row a
 * message, with its channel, time and packets. Without an open database, reads give nothing and
 * writes are dropped.
 */
package com.netease.nimlib.qchat.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.db.QChatDatabaseManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each method below fetches the database again through db(), so it always acts on whichever
 * account's database QChatDatabaseManager has open at that moment.
 */
final class QChatMessageDBHelper {

    private static final String TABLE = "qchat_message_cache";
    /**
     * The order must match both the getBlob indices 0 to 3 in query and the CachedMessage
     * constructor's order; query splits this on ", " to get the column array.
     */
    private static final String COLUMNS = "property, reply, thread, comment";

    private QChatMessageDBHelper() {
    }

    /**
     * Null while no account's database is open, so every method checks for it before use.
     */
    private static SQLiteDatabase db() {
        return QChatDatabaseManager.getInstance().getDatabase();
    }

    /**
     * Maps makeSessionKey(server, channel) to that channel's newest time. For example, rows in
     * server 1, channel 2 at times 100 and 250 give 250 for that key.
     */
    static Map<String, Long> queryChannelsLastTime() {
        Map<String, Long> result = new HashMap<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return result;
        }
        try (Cursor c = db.rawQuery("SELECT server_id, channel_id, MAX(time) FROM " + TABLE + " GROUP BY server_id, channel_id", null)) {
            while (c.moveToNext()) {
                result.put(QChatMessageCacheManager.makeSessionKey(c.getLong(0), c.getLong(1)), c.getLong(2));
            }
        }
        return result;
    }

    /**
     * Reads every row in full and keeps the reply uuids whose packet is not yet cached; the set
     * merges duplicates when several messages reply to one message.
     */
    static Set<String> queryMissedReplyUuid() {
        Set<String> result = new HashSet<>();
        for (CachedMessage each : query(null, null)) {
            if (each.isReplyReferMissing()) {
                result.add(each.getReplyReferUuid());
            }
        }
        return result;
    }

    /**
     * Same scan as for replies, but it collects the thread-root uuids still lacking their packet.
     */
    static Set<String> queryMissedThreadUuid() {
        Set<String> result = new HashSet<>();
        for (CachedMessage each : query(null, null)) {
            if (each.isThreadReferMissing()) {
                result.add(each.getThreadReferUuid());
            }
        }
        return result;
    }

    /**
     * The channel's messages, newest first.
     */
    static List<CachedMessage> queryMessages(long serverId, long channelId) {
        return query("server_id = ? AND channel_id = ?", new String[]{String.valueOf(serverId), String.valueOf(channelId)});
    }

    /**
     * Gives 0 for a null uuid or when no database is open. Since uuid is the table's primary key,
     * a found message counts 1.
     */
    static long queryUuidAmount(String uuid) {
        SQLiteDatabase db = db();
        if (db == null || uuid == null) {
            return 0;
        }
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE uuid = ?", new String[]{uuid})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /**
     * A message whose uuid is already stored replaces its old row.
     */
    static void saveMessages(List<CachedMessage> messages) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        // One transaction: if an insert throws, endTransaction runs without
        // setTransactionSuccessful, so none of the list is kept.
        db.beginTransaction();
        try {
            for (CachedMessage each : messages) {
                db.insertWithOnConflict(TABLE, null, values(each), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches by uuid only, so a message with no row yet is not written; saveMessages is the call
     * that adds rows. Its property must be non-null, since values reads from it.
     */
    static void updateMessage(CachedMessage message) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.update(TABLE, values(message), "uuid = ?", new String[]{message.getUuid()});
        }
    }

    static void deleteChannel(long serverId, long channelId) {
        SQLiteDatabase db = db();
        if (db != null) {
            // Deletes every row of that server's channel, whatever its time.
            db.delete(TABLE, "server_id = ? AND channel_id = ?", new String[]{String.valueOf(serverId), String.valueOf(channelId)});
        }
    }

    static void deleteMessages(List<String> uuids) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        for (String uuid : uuids) {
            // Each uuid is deleted in its own statement; a uuid with no row deletes nothing.
            db.delete(TABLE, "uuid = ?", new String[]{uuid});
        }
    }

    static void clearMessages() {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete(TABLE, null, null);
        }
    }

    /**
     * A null where and null args select every row; rows always come newest first by time.
     */
    private static List<CachedMessage> query(String where, String[] args) {
        List<CachedMessage> result = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return result;
        }
        try (Cursor c = db.query(TABLE, COLUMNS.split(", "), where, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                // Null blobs come back as null packets, so a refer not yet found stays null and
                // counts as missing.
                result.add(new CachedMessage(read(c.getBlob(0)), read(c.getBlob(1)), read(c.getBlob(2)), read(c.getBlob(3))));
            }
        }
        return result;
    }

    /**
     * Server, channel and time come from property tags 1, 2 and 7, and uuid from tag 13 through
     * getUuid.
     */
    private static ContentValues values(CachedMessage message) {
        PushPacket property = message.getProperty();
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("server_id", property.getLong(1));
        values.put("channel_id", property.getLong(2));
        values.put("time", property.getLong(7));
        values.put("property", write(property));
        values.put("reply", write(message.getReplyRefer()));
        values.put("thread", write(message.getThreadRefer()));
        values.put("comment", write(message.getQuickComment()));
        return values;
    }

    /**
     * A null packet is stored as SQL NULL, which read turns back into null.
     */
    private static byte[] write(PushPacket packet) {
        if (packet == null) {
            return null;
        }
        Packet out = new Packet();
        out.put(packet);
        ByteBuffer buffer = out.getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Reverses write: unpacks the stored bytes into a new PushPacket.
     */
    private static PushPacket read(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        PushPacket packet = new PushPacket();
        new PacketBuffer(bytes).unpack(packet);
        return packet;
    }
}
