package com.netease.nimlib.v2.n;

import com.netease.nimlib.sdk.v2.setting.V2NIMSettingListener;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMP2PMessageMuteMode;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The setting notifications: notifyP2PMessageMuteModeChanged tells every setting listener, one
 * after another, that the one-to-one message mute mode of an account changed.
 */
public final class SettingNotificationCenter {
    static final CopyOnWriteArraySet<V2NIMSettingListener> listeners = new CopyOnWriteArraySet<>();

    private SettingNotificationCenter() {
    }

    public static void notifyP2PMessageMuteModeChanged(String accountId, V2NIMP2PMessageMuteMode muteMode) {
        for (final V2NIMSettingListener listener : listeners) {
            listener.onP2PMessageMuteModeChanged(accountId, muteMode);
        }
    }
}
