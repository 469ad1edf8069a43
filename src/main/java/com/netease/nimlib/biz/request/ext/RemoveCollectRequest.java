/*
 * Removes collected items (service 7, command 27): tag 1 the items, "id:createTime" pairs comma
 * separated.
 */
package com.netease.nimlib.biz.request.ext;

import android.util.Pair;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

/**
 * Removes the listed collected items in one request by packing every pair into a single comma
 * separated string at tag 1. The list itself is kept and returned unchanged by getIdPairs.
 */
public class RemoveCollectRequest extends BaseRequest {

    private final List<Pair<Long, Long>> idPairs;

    public RemoveCollectRequest(List<Pair<Long, Long>> idPairs) {
        this.idPairs = idPairs;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 27;
    }

    @Override
    public PushPacket packRequest() {
        StringBuilder items = new StringBuilder();
        for (Pair<Long, Long> pair : idPairs) {
            // A comma goes only between items, so the pairs (5, 100) and (6, 200) give
            // "5:100,6:200", and an empty list gives an empty string.
            if (items.length() > 0) {
                items.append(',');
            }
            // pair.first and pair.second are Long objects, so a null one is appended as the text
            // "null".
            items.append(pair.first).append(':').append(pair.second);
        }
        return new PushPacket().put(1, items.toString());
    }

    /**
     * Each item's id and create time.
     */
    public List<Pair<Long, Long>> getIdPairs() {
        return idPairs;
    }
}
