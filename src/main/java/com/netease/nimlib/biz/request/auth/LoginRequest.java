/*
 * The IM login (service 2, command 2). Body tags: 1 account, 2 token, 3 auth type, 4 app key,
 * 5 login extension, 6 offline mode, 7 force mode, 8 check client exclusive.
 */
package com.netease.nimlib.biz.request.auth;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.network.LoginInfo2;

/**
 * Builds the IM login body from the login info, token and optional extension each time packRequest
 * runs. The header ids are the two constants, and LogoutRequest also reads SERVICE_ID from here.
 * The three flags go out as 1 or 0.
 */
public class LoginRequest extends BaseRequest {

    public static final byte SERVICE_ID = 2;
    public static final byte COMMAND_ID = 2;

    private final LoginInfo2 loginInfo;
    private final String token;
    private final String extension;

    public LoginRequest(LoginInfo2 loginInfo, String token, String extension) {
        this.loginInfo = loginInfo;
        this.token = token;
        this.extension = extension;
    }

    @Override
    public byte getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public PushPacket packRequest() {
        PushPacket packet = new PushPacket();
        packet.put(1, loginInfo.getAccount());
        packet.put(2, token);
        // The auth type is sent as its enum ordinal, so the first constant goes out as 0, and
        // reordering the enum's constants changes the number the server receives.
        packet.put(3, loginInfo.getAuthType().ordinal());
        packet.put(4, SdkConfig.getAppKey());
        // When no extension is given, tag 5 is left out entirely rather than sent empty.
        if (extension != null) {
            packet.put(5, extension);
        }
        packet.put(6, loginInfo.isOfflineMode() ? 1 : 0);
        packet.put(7, loginInfo.isForceMode() ? 1 : 0);
        packet.put(8, loginInfo.isCheckClientExclusive() ? 1 : 0);
        return packet;
    }
}
