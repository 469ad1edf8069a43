/*
 * Applies read receipts from send replies and server pushes to the database, ReceiptCache and
 * listeners. A failed event reports a null result and stores nothing. A send-receipt reply saves
 * one receipt and updates the cache. Receipt, revoke and delete pushes all pass through
 * updateReceipts. It compares each incoming record with the stored one for its session, saves only
 * those that move forward, and caches and announces whatever was saved. Revoke and delete pushes
 * advance their sync times only when every selected record was saved.
 */
package com.netease.nimlib.biz.message.handler;

import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.event.message.DeleteEvent;
import com.netease.nimlib.biz.event.message.ReceiptNotifyEvent;
import com.netease.nimlib.biz.event.message.RevokeEvent;
import com.netease.nimlib.biz.event.message.SendReceiptEvent;
import com.netease.nimlib.biz.message.BaseHandler;
import com.netease.nimlib.biz.request.message.SendResult;
import com.netease.nimlib.log.file.core.MLog;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.session.MessageReceiptRecord;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.ReceiptCache;
import com.netease.nimlib.task.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK -> Server  发送已读回执 的应答
 * Server -> SDK  已读回执 的推送
 */
public class MessageReceiptHandler extends BaseHandler
{
    @Override
    public void processResponse(BaseEvent event)
    {
        if (!event.isSuccess())
        {
            notifyResult(event, null);
            return;
        }

        if (event instanceof SendReceiptEvent)
        {
            // The originating request object for this event is cast to SendResult; it supplies the
            // session id and the request time.
            SendResult result = (SendResult) getRequest(event);

            SendReceiptEvent se = (SendReceiptEvent) event;
            long maxAck = se.getMaxAck();

            // 回执时间取发送请求中的时间与应答返回值中的较小者
            MessageReceipt receipt = new MessageReceipt(result.getSessionId(), Math.min(result.getTime(), maxAck));
            // The database is written before the cache, so the cache never holds a receipt that
            // was not at least attempted in storage.
            MsgDBHelper.saveSendReceiptRecord(receipt);

            ReceiptCache.getInstance().updateReceipt(receipt);

            // Only this branch reports a result; the three push branches below never call
            // notifyResult.
            notifyResult(event, null);
        }
        else if (event instanceof ReceiptNotifyEvent)
        {
            handleReceiptNotify((ReceiptNotifyEvent) event);
        }
        else if (event instanceof RevokeEvent)
        {
            handleRevokeNotify((RevokeEvent) event);
        }
        else if (event instanceof DeleteEvent)
        {
            handleDeleteNotify((DeleteEvent) event);
        }
    }

    /**
     * 处理已读回执推送
     *
     * @param event 已读回执推送事件
     */
    private void handleReceiptNotify(ReceiptNotifyEvent event)
    {
        // 这里是一个未读、已读回执的更新，首先检查一遍，是否真的需要进行更新
        String sessionId = event.getSessionId();
        String uuid = event.getUuid();
        long toTime = event.getToTime();
        // 本地消息时间不早于推送时间时，以本地消息时间为准
        long m_toTime = MsgDBHelper.getMessageTimeByUuid(uuid);
        long receiptTime = toTime;
        if (m_toTime > 0 && m_toTime >= toTime) {
            receiptTime = m_toTime;
        }

        // toTime carries the adjusted receipt time, because updateReceipts sets time to toTime on
        // every record it saves.
        MessageReceiptRecord receipt = new MessageReceiptRecord(sessionId, receiptTime, receiptTime, event.getReadTime());
        ArrayList<MessageReceiptRecord> receiptNeedUpdate = new ArrayList<>(1);
        receiptNeedUpdate.add(receipt);
        updateReceipts(receiptNeedUpdate);
    }

    private void handleRevokeNotify(RevokeEvent event)
    {
        // On a partial or failed save the sync time stays where it was.
        if (!updateReceipts(event.getReceipts()))
        {
            return;
        }

        CorruptionStore.setReceiptSyncTime(event.getSyncTime());
    }

    private void handleDeleteNotify(DeleteEvent event)
    {
        if (!updateReceipts(event.getReceipts()))
        {
            return;
        }

        CorruptionStore.setReceiptSyncTime(event.getSyncTime());
        // A delete push also carries a separate team sync time, and both move only after a full
        // save.
        CorruptionStore.setTeamReceiptSyncTime(event.getTeamSyncTime());
    }


    /**
     * 将消息回执，转成 sdk 暴露的 MessageReceipt
     *
     * @param messageReceiptRecordList 需要转化消息回执列表
     * @return MessageReceipt List
     */
    public static List<MessageReceipt> toMessageReceipts(List<MessageReceiptRecord> messageReceiptRecordList)
    {
        if (messageReceiptRecordList == null || messageReceiptRecordList.isEmpty())
        {
            // The result is null, not an empty list, for null or empty input.
            return null;
        }
        List<MessageReceipt> messageReceiptList = new ArrayList<>(messageReceiptRecordList.size());
        for (MessageReceiptRecord receiptRecord : messageReceiptRecordList)
        {
            // time is the field updateReceipts sets from toTime, so it holds the adjusted receipt
            // time.
            messageReceiptList.add(new MessageReceipt(receiptRecord.sessionId, receiptRecord.time));
        }
        return messageReceiptList;
    }

    /**
     * 筛选出需要更新的回执并保存，返回是否全部保存成功
     *
     * @param messageReceiptRecordList 需要更新的回执列表
     */
    public static boolean updateReceipts(List<MessageReceiptRecord> messageReceiptRecordList)
    {
        if (messageReceiptRecordList == null || messageReceiptRecordList.isEmpty())
        {
            // No input counts as success, so callers still advance their sync times.
            return true;
        }
        ArrayList<String> idList = new ArrayList<>(messageReceiptRecordList.size());
        for (MessageReceiptRecord receiptRecord : messageReceiptRecordList)
        {
            idList.add(receiptRecord.sessionId);
        }

        // One batch query covers all sessions, and the result is copied so entries can be replaced
        // below without changing the map that was returned.
        Map<String, MessageReceiptRecord> receiptRecords = MsgDBHelper.queryMessageReceipt(idList);
        Map<String, MessageReceiptRecord> receiptRecordMap;
        if (receiptRecords == null)
        {
            receiptRecordMap = new HashMap<>(messageReceiptRecordList.size());
        }
        else
        {
            receiptRecordMap = new HashMap<>(receiptRecords);
        }

        // Insertion order follows the input. A session repeated in the batch keeps only its last
        // accepted record.
        LinkedHashMap<String, MessageReceiptRecord> receiptNeedUpdate = new LinkedHashMap<>(messageReceiptRecordList.size());
        for (MessageReceiptRecord r : messageReceiptRecordList)
        {
            MessageReceiptRecord oldReceipt = receiptRecordMap.get(r.sessionId);
            boolean needUpdate = false;
            // Example: stored readTime 50, toTime 100. A new readTime of 60 updates. A new
            // readTime of 40 with toTime 200 does not, because the read point would move back. A
            // null readTime with toTime 150 updates.
            if (oldReceipt != null)
            {
                // 如果旧的已读为空，新增的已读不为空，并且已读点大于0，则需要更新
                if (oldReceipt.readTime == null && (r.readTime != null && r.readTime > 0))
                {
                    needUpdate = true;
                }
                else if (oldReceipt.readTime != null && (r.readTime != null && r.readTime > 0) && r.readTime > oldReceipt.readTime)
                {
                    // 如果旧的已读不为空，新增的已读不为空，并且新的已读大于旧的已读，则需要更新
                    needUpdate = true;
                }
                else if ((oldReceipt.readTime == null || r.readTime == null || r.readTime <= 0 || r.readTime >= oldReceipt.readTime) && r.toTime > oldReceipt.toTime)
                {
                    // 新的已读不比旧的小时，如果新的回执时间大于旧的回执时间，就需要更新
                    needUpdate = true;
                }
            }
            else
            {
                // 如果不存在，需要进行更新
                needUpdate = true;
            }
            MLog.d("MessageReceiptResponseHandler", "needUpdate " + needUpdate + " : oldReceipt " + oldReceipt + " r " + r);
            if (needUpdate)
            {
                // The stored and cached receipt time becomes the receipt point toTime.
                r.time = r.toTime;
                // A later record for the same session in this batch is compared against this
                // accepted one, not against the database copy.
                receiptRecordMap.put(r.sessionId, r);
                receiptNeedUpdate.put(r.sessionId, r);
            }
        }

        if (receiptNeedUpdate.isEmpty())
        {
            return true;
        }

        List<MessageReceiptRecord> receiptsToUpdate = new ArrayList<>(receiptNeedUpdate.values());
        MsgDBHelper.MessageReceiptSaveResult saveResult = MsgDBHelper.saveMessageReceiptWithResult(receiptsToUpdate);
        // On failure only the subset the save reports as stored reaches the cache and listeners.
        List<MessageReceiptRecord> receiptsSaved = saveResult.isSuccess() ? receiptsToUpdate : saveResult.getSavedReceipts();
        if (!receiptsSaved.isEmpty())
        {
            ReceiptCache.getInstance().updateRecords(receiptsSaved);

            // receiptsSaved is non-empty here, so toMessageReceipts returns a list, not null.
            EventDispatcher.notifyMessageReceipts(toMessageReceipts(receiptsSaved));
        }
        if (!saveResult.isSuccess())
        {
            MLog.f("MessageReceiptResponseHandler", "save message receipt failed, saved count=" + receiptsSaved.size() + ", total count=" + receiptsToUpdate.size());
            // A false result tells the revoke and delete handlers to leave their sync times
            // unchanged.
            return false;
        }
        return true;
    }
}
