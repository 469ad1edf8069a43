/*
 * Holds a server id, its role ids and a time tag, with the ids kept in a set so duplicates
 * collapse. fromPacket reads the server id from tag 1, a JSON array string of ids from tag 2 and
 * the time tag from tag 3.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 服务器角色信息
 */
public class QChatServerRoleInfo {
    private long serverId;
    private Set<Long> roleIds;
    private long timetag;

    public QChatServerRoleInfo(long serverId, List<Long> roleIds, long timetag) {
        this.serverId = serverId;
        // A null list becomes an empty set, so getRoleIds never returns null; a list such as [5,
        // 5, 7] becomes {5, 7}.
        if (roleIds != null) {
            this.roleIds = new HashSet<>(roleIds);
        } else {
            this.roleIds = new HashSet<>(0);
        }
        this.timetag = timetag;
    }

    public long getServerId() {
        return serverId;
    }

    /**
     * Returns the internal set itself, so changes made by the caller alter this object.
     */
    public Set<Long> getRoleIds() {
        return roleIds;
    }

    public long getTimetag() {
        return timetag;
    }

    @Override
    public String toString() {
        return "QChatServerRoleInfo{" +
                "serverId=" + serverId +
                ", roleIds=" + roleIds +
                ", timetag=" + timetag +
                '}';
    }

    public static QChatServerRoleInfo fromPacket(final PushPacket packet) {
        if (packet == null) {
            return null;
        }
        long serverId = packet.getLong(1);
        final List<Long> roles = new ArrayList<>();
        JSONArray debugEvents = JsonHelper.parseArray(packet.getString(2));
        // If parsing yields null or an empty array, roles stays empty and the result still has its
        // server id and time tag.
        if (debugEvents != null && debugEvents.length() > 0) {
            for (int i = 0; i < debugEvents.length(); ++i) {
                try {
                    roles.add(Long.parseLong(debugEvents.getString(i)));
                } catch (Exception ex) {
                    // An element that doesn't parse as a long aborts the whole parse with a
                    // RuntimeException instead of being skipped.
                    throw new RuntimeException(ex);
                }
            }
        }
        long timetag = packet.getLong(3);
        return new QChatServerRoleInfo(serverId, roles, timetag);
    }
}
