/*
 * Message keys to the V2 message refers.
 */
package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.v2.message.V2NIMMessageRefer;
import com.netease.nimlib.session.SessionHelper;

/**
 * Static helpers only; the private constructor keeps it from being created.
 */
public final class MessageReferConverter {

    private MessageReferConverter() {
    }

    /**
     * Null for a null key.
     */
    public static V2NIMMessageRefer fromMessageKey(MessageKey key) {
        if (key == null) {
            return null;
        }
        // The server id becomes decimal text. The session id is worked out from the key together
        // with the account set at login, so the same key can give a different session id under
        // another account.
        return new V2NIMMessageRefer(key.getFromAccount(), key.getToAccount(), key.getUuid(),
                String.valueOf(key.getServerId()), SessionHelper.getSessionId(key, AppConfig.getAccount()), key.getTime());
    }
}
