/*
 * Gives V2 services shared precondition checks for V2 mode, login state and cloud conversation
 * readiness. There are two styles. checkReadyState, checkV2ModeValid and checkV2ModeAndLogin
 * report a failure themselves, through StringUtils.replyError or reportError. buildV2ModeError and
 * buildLoginError instead return a V2NIMError, or null on success, for the caller to deliver. The
 * boolean checks differ in polarity: checkReadyState returns true to mean stop, while the other
 * two return true to mean proceed.
 */
package com.netease.nimlib.v2.base;

import app.bridge.StringUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.task.ServiceRemoteBase;
import com.netease.nimlib.v2.conversation.cache.ConversationCacheBatchManager;
import com.netease.nimlib.v2.error.NIMErrorImpl;

public abstract class V2ServiceBase extends ServiceRemoteBase {
    /**
     * Checks run in this order: V2 mode, then the cloud conversation setting, then whether
     * ConversationCacheBatchManager reports its data ready. A mode failure is already handled
     * inside checkV2ModeValid, so only a log is added here. The other two failures report MISUSE
     * and ILLEGAL_STATE.
     */
    public boolean checkReadyState(String caller) {
        String str = "V2ServiceRemoteImpl";
        if (checkV2ModeValid("V2ServiceRemoteImpl", caller)) {
            if (SdkConfig.isV2CloudConversationEnabled()) {
                if (ConversationCacheBatchManager.getInstance().isDataReady()) {
                    return false;
                } else {
                    HandlerUtils.logWithTag(caller, " isDataReady failed", "V2ServiceRemoteImpl");
                    reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), "data not ready");
                    return true;
                }
            } else {
                HandlerUtils.logWithTag(caller, " enableV2CloudConversation not enable", str);
                reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "enableV2CloudConversation not enable");
                return true;
            }
        } else {
            HandlerUtils.logWithTag(caller, " checkV2ModeValid failed", str);
            return true;
        }
    }

    /**
     * Returns true with no side effects in V2 mode. Otherwise it logs and passes MISUSE to
     * StringUtils.replyError with the current request context and a message joining both
     * arguments, for example "V2ServiceRemoteImpl exportMessagesToPath can only call in V2 model".
     */
    public boolean checkV2ModeValid(String str, String str2) {
        String str3 = "V2ServiceRemoteImpl";
        if (SdkConfig.isV2Mode()) {
            return true;
        }
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("");
        sb.append(str);
        sb.append(" ");
        sb.append(str2);
        sb.append(" can only call in ");
        sb.append("V2 model");
        String message = sb.toString();
        Logger2.f(str3, message);
        RequestContext current = getCurrent();
        StringUtils.replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE, current, message);
        return false;
    }

    /**
     * Uses the same test and message as checkV2ModeValid, but nothing is replied; a null result
     * means V2 mode is on.
     */
    public V2NIMError buildV2ModeError(String str, String str2) {
        if (SdkConfig.isV2Mode()) {
            return null;
        }
        StringBuilder sb;
        sb = new StringBuilder();
        sb.append("");
        sb.append(str);
        sb.append(" ");
        sb.append(str2);
        sb.append(" can only call in ");
        sb.append("V2 model");
        String message = sb.toString();
        Logger2.f("V2ServiceRemoteImpl", message);
        return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), message);
    }

    /**
     * Returns null only when V2 mode is on and login info exists. The mode error is returned
     * first; otherwise a missing login gives ILLEGAL_STATE.
     */
    public V2NIMError buildLoginError(String str) {
        V2NIMError buildV2ModeError = buildV2ModeError("V2ServiceRemoteImpl", str);
        if (buildV2ModeError != null) {
            HandlerUtils.logWithTag(str, " checkV2ModeValid failed", "V2ServiceRemoteImpl");
            return buildV2ModeError;
        } else if (AppConfig.getLoginInfo() != null) {
            return null;
        } else {
            Logger2.f("V2ServiceRemoteImpl", "perform failed, not login yet");
            return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), "perform failed, not login yet");
        }
    }

    /**
     * Reporting counterpart of buildLoginError: returns false after the failure is reported, and
     * true when both checks pass.
     */
    public boolean checkV2ModeAndLogin(String caller) {
        if (!checkV2ModeValid("V2ServiceRemoteImpl", caller)) {
            HandlerUtils.logWithTag(caller, " checkV2ModeValid failed", "V2ServiceRemoteImpl");
            return false;
        } else if (AppConfig.getLoginInfo() != null) {
            return true;
        } else {
            Logger2.f("V2ServiceRemoteImpl", "perform failed, not login yet");
            reportError(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), "perform failed, not login yet");
            return false;
        }
    }
}
