package com.netease.nimlib.sdk.v2.setting;

import com.netease.nimlib.sdk.v2.setting.enums.V2NIMP2PMessageMuteMode;

/**
 * Told of changed settings: the one-to-one message mute mode of an account.
 */
public interface V2NIMSettingListener {
    void onP2PMessageMuteModeChanged(String accountId, V2NIMP2PMessageMuteMode muteMode);
}
