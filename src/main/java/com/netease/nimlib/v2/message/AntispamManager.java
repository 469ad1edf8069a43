package com.netease.nimlib.v2.message;

import com.netease.nimlib.v2.message.model.result.AntispamInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client antispam's decisions on the messages being sent, by message client id, for their
 * send results.
 */
public final class AntispamManager {

    private static final AntispamManager instance = new AntispamManager();

    private final Map<String, AntispamInfo> infos = new ConcurrentHashMap<>();

    private AntispamManager() {
    }

    public static AntispamManager getInstance() {
        return instance;
    }

    public void putAntispamInfo(String messageClientId, AntispamInfo info) {
        if (messageClientId != null && info != null) {
            infos.put(messageClientId, info);
        }
    }

    /**
     * Null when no decision was made for the message.
     */
    public AntispamInfo getAntispamInfo(String messageClientId) {
        return messageClientId == null ? null : infos.get(messageClientId);
    }
}
