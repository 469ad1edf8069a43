/*
 * Holds the account, token and login options used for a login. It supplies defaults whenever the
 * options or their fields are null: the default auth type, a timeout of 60 * 1000, 3 retries and
 * false for each boolean flag. differsFrom decides whether another LoginConfig means a different
 * login. It compares only the account, the token and the effective auth type, so changes to the
 * timeout, retry count or flags do not count.
 */
package com.netease.nimlib.v2.network;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;

public class LoginInfo2 implements LoginConfig {

    private final String account;
    private final String token;
    private final V2NIMLoginOption option;

    public LoginInfo2(String account, String token, V2NIMLoginOption option) {
        this.account = account;
        this.token = token;
        this.option = option;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public V2NIMLoginOption getOption() {
        return option;
    }

    /**
     * A missing option and a null auth type both resolve to the default type, and differsFrom
     * relies on this resolved value.
     */
    public V2NIMLoginAuthType getAuthType() {
        if (option == null) {
            return V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DEFAULT;
        }

        if (option.getAuthType() == null) {
            return V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DEFAULT;
        }

        return option.getAuthType();
    }

    @Override
    public long getTimeout() {
        // Returns 60 * 1000 when no option or no timeout is set, otherwise the option's value
        // unboxed.
        if (option == null) {
            return 60 * 1000;
        }
        if (option.getTimeout() == null) {
            return 60 * 1000;
        }
        return option.getTimeout();
    }

    @Override
    public int getRetryCount() {
        if (option == null) {
            return 3;
        }
        if (option.getRetryCount() == null) {
            return 3;
        }
        return option.getRetryCount();
    }

    public boolean isOfflineMode() {
        // The Boolean is null-checked before unboxing, so an unset flag reads as false rather than
        // throwing. The same rule applies to the two flags below.
        return getOption() != null && getOption().getOfflineMode() != null && getOption().getOfflineMode();
    }

    public boolean isForceMode() {
        return getOption() != null && getOption().getForceMode() != null && getOption().getForceMode();
    }

    public boolean isCheckClientExclusive() {
        return getOption() != null && getOption().getCheckClientExclusive() != null && getOption().getCheckClientExclusive();
    }

    @Override
    public String toString() {
        // The token is always printed as asterisks, so logging this object never shows it.
        return "V2IMLoginInfo{" +
                "account='" + account + '\'' +
                ", token='******'" +
                ", option=" + option +
                '}';
    }

    @Override
    public boolean differsFrom(LoginConfig other) {
        // A null config is reported as not different. A config of any other LoginConfig type is
        // always reported as different.
        if (other == null) {
            return false;
        }
        if (!(other instanceof LoginInfo2)) {
            return true;
        }
        LoginInfo2 newLoginInfo = (LoginInfo2) other;

        if (!TextUtils.equals(newLoginInfo.getAccount(), getAccount())) {
            return true;
        }
        if (!TextUtils.equals(newLoginInfo.getToken(), getToken())) {
            return true;
        }
        // Effective types are compared, so a null option matches an option that explicitly sets
        // the default auth type.
        if (newLoginInfo.getAuthType() != getAuthType()) {
            return true;
        }

        return false;
    }
}
