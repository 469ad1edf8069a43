/*
 * Keeps the local message-pin table in step with the server and reports pin changes. Replies to
 * this client's add, update, remove and sync requests write the DB and complete the Transaction,
 * and for V2 callers they also raise V2 pin notifications. Server-pushed added, updated and
 * removed events write the DB and raise V1 pin notifications. A failed response only notifies a
 * null result, and a successful one is routed by command id, so each id must arrive as the
 * response class it is cast to.
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.request.ext.AddMsgPinRequest;
import com.netease.nimlib.biz.request.ext.RemoveMsgPinRequest;
import com.netease.nimlib.biz.request.ext.SyncMsgPinRequest;
import com.netease.nimlib.biz.request.ext.UpdateMsgPinRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ext.AddMsgPinResponse;
import com.netease.nimlib.biz.response.ext.MsgPinAddedNotify;
import com.netease.nimlib.biz.response.ext.MsgPinRemovedNotify;
import com.netease.nimlib.biz.response.ext.MsgPinUpdatedNotify;
import com.netease.nimlib.biz.response.ext.RemoveMsgPinResponse;
import com.netease.nimlib.biz.response.ext.SyncMsgPinResponse;
import com.netease.nimlib.biz.response.ext.UpdateMsgPinResponse;
import com.netease.nimlib.ipc.NotificationCenter;
import com.netease.nimlib.ipc.Transaction;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.v2.message.V2NIMMessagePin;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessagePinState;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.session.MsgPinImpl;
import com.netease.nimlib.session.MsgPinRecord;
import com.netease.nimlib.session.MsgPinSyncResult;
import com.netease.nimlib.session.SessionHelper;
import com.netease.nimlib.v2.ipc.V2Transaction;
import com.netease.nimlib.v2.message.model.MessagePinImpl;
import com.netease.nimlib.v2.message.model.MessagePinNotificationImpl;
import com.netease.nimlib.v2.message.model.MessageReferConverter;

import java.util.ArrayList;
import java.util.Comparator;

public class MsgPinResponseHandler extends ResponseHandler {
    
    @Override
    public void handleResponse(Response event) {
        if (!event.isSuccess()) {
            notifyResult(event, null);
            return;
        }
        
        // Handle normal or sync responses based on command
        byte commandId = event.getCommandId();
        // Ids 18 and 115, 19 and 116, 20 and 117 reach the same handlers, and any other id is
        // ignored without a reply.
        switch (commandId) {
            case 15: // Add
                handlePinAdd((AddMsgPinResponse) event);
                break;
            case 16: // Update
                handlePinUpdate((UpdateMsgPinResponse) event);
                break;
            case 17: // Remove
                handlePinRemove((RemoveMsgPinResponse) event);
                break;
            case 18: // Save pin
                handlePinSave((MsgPinAddedNotify) event);
                break;
            case 19: // Update pin event
                handlePinUpdateEvent((MsgPinUpdatedNotify) event);
                break;
            case 20: // Delete pin event
                handlePinDeleteEvent((MsgPinRemovedNotify) event);
                break;
            case 21: // Pin list sync
                handlePinListSync((SyncMsgPinResponse) event);
                break;
            case 115: // Save pin
                handlePinSave((MsgPinAddedNotify) event);
                break;
            case 116: // Update pin event
                handlePinUpdateEvent((MsgPinUpdatedNotify) event);
                break;
            case 117: // Delete pin event
                handlePinDeleteEvent((MsgPinRemovedNotify) event);
                break;
        }
    }
    
    private void handlePinAdd(AddMsgPinResponse event) {
        // The server time of the reply is used as both create and update time, and getAccount() is
        // recorded as the pin's account.
        long timetag = event.getTime();
        AddMsgPinRequest request = (AddMsgPinRequest) getRequest(event);
        
        // Save pin to database
        MsgPinRecord pin = new MsgPinRecord(
                request.getMessageKey(),
                new MsgPinImpl(getAccount(), request.getExt() , timetag, timetag)
        );
        
        ArrayList<MsgPinRecord> pinList = new ArrayList<>(1);
        pinList.add(pin);
        MsgDBHelper.saveMsgPin(pinList);
        
        // The DB write comes before completion. V2 callers get only the result code and then a V2
        // added notification built from the saved record; V1 callers get the timetag as their
        // result.
        if (request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // From V2 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .done();
                NotificationCenter.notifyV2PinAdded(pin);
            } else {
                // From V1 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(timetag)
                        .done();
            }
        }
    }
    
    private void handlePinUpdate(UpdateMsgPinResponse event) {
        long timetag = event.getTime();
        UpdateMsgPinRequest request = (UpdateMsgPinRequest) getRequest(event);
        
        MessageKey messageKey = request.getMessageKey();
        // The new ext comes from the request, since the reply supplies only the time.
        String updatedExt = request.getExt();
        
        // Update pin in database
        if (messageKey != null) {
            MsgDBHelper.updateMsgPin(messageKey.getUuid(), SessionHelper.getSessionId(messageKey, getAccount()), updatedExt, timetag);
        }
        
        if (request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // From V2 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .done();
                // The V2 update notification has a create time of 0 and the update time of the
                // reply, with AppConfig.getAccount() as the pin account.
                MessagePinNotificationImpl v2PinEvent = new MessagePinNotificationImpl(
                        V2NIMMessagePinState.V2NIM_MESSAGE_PIN_STEATE_UPDATED,
                        new MessagePinImpl(
                                MessageReferConverter.fromMessageKey(messageKey),
                                AppConfig.getAccount(),
                                request.getExt(),
                                0,
                                event.getTime()
                        )
                );
                NotificationCenter.notifyV2PinUpdated(v2PinEvent);
            } else {
                // From V1 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(timetag)
                        .done();
            }
        }
    }
    
    private void handlePinRemove(RemoveMsgPinResponse event) {
        RemoveMsgPinRequest request = (RemoveMsgPinRequest) getRequest(event);
        
        MessageKey messageKey = request.getMessageKey();
        
        // Remove pin from database
        if (messageKey != null) {
            MsgDBHelper.deleteMsgPin(messageKey.getUuid(), SessionHelper.getSessionId(messageKey, getAccount()));
        }
        
        if (request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // From V2 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .done();
                // The removal notification reuses the request's ext and the reply time, with a
                // create time of 0.
                MessagePinNotificationImpl v2PinEvent = new MessagePinNotificationImpl(
                        V2NIMMessagePinState.V2NIM_MESSAGE_PIN_STEATE_NOT_PINNED,
                        new MessagePinImpl(
                                MessageReferConverter.fromMessageKey(messageKey),
                                AppConfig.getAccount(),
                                request.getExt(),
                                0,
                                event.getTime()
                        )
                );
                NotificationCenter.notifyV2PinRemoved(v2PinEvent);
            } else {
                // From V1 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(event.getTime())
                        .done();
            }
        }
    }
    
    private void handlePinSave(MsgPinAddedNotify event) {
        // Pushed events carry their own key and pin, so the DB and the V1 listeners get exactly
        // what the server sent.
        MsgPinRecord pin = new MsgPinRecord(event.getMessageKey(), event.getPin());
        
        // Save pin to database
        ArrayList<MsgPinRecord> pinList = new ArrayList<>(1);
        pinList.add(pin);
        MsgDBHelper.saveMsgPin(pinList);
        
        // Notify about pin update
        NotificationCenter.notifyPinAdded(pin);
    }
    
    private void handlePinUpdateEvent(MsgPinUpdatedNotify event) {
        MsgPinRecord pin = new MsgPinRecord(event.getMessageKey(), event.getPin());
        
        // Update pin in database
        MessageKey messageKey = pin.getKey();
        MsgPinImpl pinInfo = pin.getPin();
        // Both key and pin are required, because the update uses the pin's ext and update time;
        // listeners are notified even when the DB step is skipped.
        if (messageKey != null && pinInfo != null) {
            MsgDBHelper.updateMsgPin(messageKey.getUuid(), SessionHelper.getSessionId(messageKey, getAccount()), pinInfo.getExt(), pinInfo.getUpdateTime());
        }
        
        // Notify about pin update
        NotificationCenter.notifyPinUpdated(pin);
    }
    
    private void handlePinDeleteEvent(MsgPinRemovedNotify event) {
        MsgPinRecord pin = new MsgPinRecord(event.getMessageKey(), event.getPin());
        
        // Remove pin from database
        MessageKey messageKey = pin.getKey();
        // The row is deleted by uuid and session id only, and the pin payload is passed on to
        // listeners unchanged.
        if (messageKey != null) {
            MsgDBHelper.deleteMsgPin(messageKey.getUuid(), SessionHelper.getSessionId(messageKey, getAccount()));
        }
        
        // Notify about pin deletion
        NotificationCenter.notifyPinRemoved(pin);
    }
    
    private void handlePinListSync(SyncMsgPinResponse event) {
        // isChanged decides whether stored pins are replaced. When it is false, the DB is left as
        // is and the caller still gets the list from the reply.
        long timetag = event.getTimetag();
        boolean isSync = event.isChanged();
        ArrayList<MsgPinRecord> pinList = event.getPins();
        
        SyncMsgPinRequest request = (SyncMsgPinRequest) getRequest(event);
        
        // Sync pin list with database
        if (isSync) {
            // Clear existing pins for this session
            if (request != null) {
                MsgDBHelper.deleteMsgPin(request.getSessionId());
            }
            
            // Save synced pins
            MsgDBHelper.saveMsgPin(pinList);
        }

        if (request != null && request.getTransaction() instanceof Transaction) {
            Transaction requestContext = (Transaction) request.getTransaction();
            if (request.getTransaction() instanceof V2Transaction) {
                // From V2 interface
                ArrayList<V2NIMMessagePin> pins = new ArrayList<>();
                // A null pin list from the reply gives V2 callers an empty list.
                if (pinList != null) {
                    for (MsgPinRecord pin : pinList) {
                        pins.add(
                                new MessagePinImpl(
                                        MessageReferConverter.fromMessageKey(pin.getKey()),
                                        pin.getPin().getAccount(),
                                        pin.getPin().getExt(),
                                        pin.getPin().getCreateTime(),
                                        pin.getPin().getUpdateTime()
                                )
                        );
                    }
                }
                // Newest first by update time with nulls last. For update times 100 and 200,
                // Long.compare gives -1, which negated is 1, so the pin at 200 sorts ahead.
                CollectionUtils.sort(pins, new Comparator<V2NIMMessagePin>() {
                    @Override
                    public int compare(V2NIMMessagePin o1, V2NIMMessagePin o2) {
                        if (o1 == null && o2 == null) {
                            return 0;
                        } else if (o1 == null) {
                            return 1;
                        } else if (o2 == null) {
                            return -1;
                        }

                        return -Long.compare(o1.getUpdateTime(), o2.getUpdateTime());
                    }
                });
                // V2 callers get the converted, sorted pins; the V1 branch below returns the raw
                // unsorted list with the timetag and the changed flag in a MsgPinSyncResult.
                requestContext
                        .setResult(pins)
                        .setResultCode(event.getResCode())
                        .done();
            } else {
                // From V1 interface
                requestContext
                        .setResultCode(event.getResCode())
                        .setResult(new MsgPinSyncResult(timetag, isSync, pinList))
                        .done();
            }
        }
    }
}
