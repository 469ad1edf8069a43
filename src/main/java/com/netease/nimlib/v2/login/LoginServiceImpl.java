/*
 * The V2 login service: runs the IM login state machine of the started SDK and turns its state
 * changes into the login callbacks and the listeners' status, failure and kick-out events.
 */
package com.netease.nimlib.v2.login;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService;
import com.netease.nimlib.sdk.v2.auth.V2NIMReconnectDelayProvider;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;
import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.v2.LoginStatusHolder;
import com.netease.nimlib.v2.SyncManager;
import com.netease.nimlib.v2.error.NIMErrorImpl;
import com.netease.nimlib.v2.invocation.ServiceImpl;
import com.netease.nimlib.v2.network.LoginInfo2;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedInState;
import com.netease.nimlib.v2.network.login.state.LoginState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes itself to the state machine twice, as its transition handler and as its state listener.
 * Only one pending login callback pair and one pending logout callback are held at a time, and a
 * newer call replaces the older ones without calling them.
 */
public class LoginServiceImpl implements V2NIMLoginService, ServiceImpl, IMLoginStateMachine.Transitions, V2LoginStateMachine.LoginStateListener<LoginInfo2> {

    /**
     * Created lazily in getInstance under the class lock, so only one machine is ever started.
     */
    private static LoginServiceImpl instance;

    /**
     * Copy-on-write, so the loops in onTransition and onGiveUp walk a snapshot while listeners are
     * added or removed from other threads. A listener added twice is told twice.
     */
    private final List<V2NIMLoginListener> listeners = new CopyOnWriteArrayList<>();
    private final IMLoginStateMachine machine;
    /**
     * The status last told to the listeners, changed only in onTransition. It starts at logout, so
     * a first transition into a logout status fires no onLoginStatus. getLoginStatus reads
     * LoginStatusHolder, not this field.
     */
    private V2NIMLoginStatus status = V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT;
    /**
     * Pending callbacks of the latest login, guarded by this lock. Both are cleared together,
     * either when LoggedInState is reached or in onGiveUp, so at most one of them ever runs.
     */
    private V2NIMSuccessCallback<Void> loginSuccess;
    private V2NIMFailureCallback loginFailure;
    private V2NIMSuccessCallback<Void> logoutSuccess;

    /**
     * The machine is started here, so it is already running when getInstance returns.
     */
    private LoginServiceImpl() {
        machine = new IMLoginStateMachine(SdkConfig.getContext(), this, this);
        machine.start();
    }

    /**
     * The service of the started SDK.
     */
    public static synchronized LoginServiceImpl getInstance() {
        // Checked before the instance is looked at, so every call throws while the SDK is not
        // initialized, even after the instance exists.
        if (!SdkConfig.isInitialized()) {
            throw new IllegalStateException("SDK not inited!");
        }
        if (instance == null) {
            instance = new LoginServiceImpl();
        }
        return instance;
    }

    @Override
    public synchronized void login(String accountId, String token, V2NIMLoginOption option, V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure) {
        // The callbacks are stored before the machine is asked to log in, and under the same lock
        // onTransition takes, so a fast transition still finds them. Sync data and the account are
        // reset first, so the new login starts from them.
        loginSuccess = success;
        loginFailure = failure;
        SyncManager.getSyncManager().clear();
        // A null option passes a null sync level on.
        PushManager.getInstance().setSyncLevel(option == null ? null : option.getSyncLevel());
        AppConfig.setAccount(accountId);
        machine.login(new LoginInfo2(accountId, token, option), false);
    }

    @Override
    public synchronized void logout(V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure) {
        logoutSuccess = success;
        // The stored success callback runs when onTransition sees a LogoutEvent.Logout transition.
        machine.logout();
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return LoginStatusHolder.getInstance().getLoginStatus();
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        return LoginStatusHolder.getInstance().getConnectStatus();
    }

    @Override
    public List<V2NIMDataSyncDetail> getDataSync() {
        return SyncManager.getSyncManager().getSyncDetails();
    }

    @Override
    public V2NIMKickedOfflineDetail getKickedOfflineDetail() {
        return SyncManager.getSyncManager().getKickedOfflineDetail();
    }

    @Override
    public String getLoginUser() {
        LoginInfo2 info = machine.getLoginInfo();
        // The account is given only while the holder reports LOGINED and the machine holds info.
        // In any other status, such as while logging in, it is null.
        return getLoginStatus() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED && info != null ? info.getAccount() : null;
    }

    /**
     * The login info while logged in; null otherwise.
     */
    public LoginInfo2 getLoginInfo() {
        // Uses the same rule as getLoginUser, so the info is hidden whenever the user is.
        return getLoginUser() != null ? machine.getLoginInfo() : null;
    }

    @Override
    public void addLoginListener(V2NIMLoginListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLoginListener(V2NIMLoginListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setReconnectDelayProvider(V2NIMReconnectDelayProvider provider) {
        // Stored on BizManager; this service itself does not read it again.
        BizManager.getInstance().reconnectDelayProvider = provider;
    }

    @Override
    public void onTransition(LoginState<LoginInfo2> oldState, LoginState<LoginInfo2> newState, LoginEvent event) {
        // Listeners hear only real changes. A transition from one logging-in state to another with
        // the same status fires nothing.
        V2NIMLoginStatus newStatus = newState.getLoginStatus();
        if (newStatus != status) {
            status = newStatus;
            for (V2NIMLoginListener listener : listeners) {
                listener.onLoginStatus(newStatus);
            }
        }
        // The callback is taken and cleared under the lock but run outside it, so it runs once
        // even if transitions race, and it may call back into this service.
        V2NIMSuccessCallback<Void> success = null;
        synchronized (this) {
            // Reaching LoggedInState also drops the failure callback, so a later onGiveUp cannot
            // report a failure for a login that succeeded.
            if (newState instanceof LoggedInState && loginSuccess != null) {
                success = loginSuccess;
                loginSuccess = null;
                loginFailure = null;
            } else if (event instanceof LogoutEvent.Logout && logoutSuccess != null) {
                success = logoutSuccess;
                logoutSuccess = null;
            }
        }
        if (success != null) {
            // The callback's type is Void, so null is the only value passed.
            success.onSuccess(null);
        }
        // Only a kick-out that really changes state is reported, so a repeated KickOut on a
        // machine that has already left does not notify twice. The detail is recorded before the
        // listeners run, so getKickedOfflineDetail already returns it inside onKickedOffline.
        if (event instanceof LogoutEvent.KickOut && oldState != newState) {
            int reason = ((LogoutEvent.KickOut) event).getNotify().getPacket().getInteger(1);
            SyncManager.getSyncManager().setKickedOfflineDetail(new V2NIMKickedOfflineDetail(reason));
            for (V2NIMLoginListener listener : listeners) {
                listener.onKickedOffline(reason);
            }
        }
    }

    @Override
    public void onGiveUp(int code) {
        // Takes the failure callback and clears both login callbacks under the lock. The listeners
        // get onLoginFailed on every give-up, even when no API login was pending.
        V2NIMError error = new NIMErrorImpl(code);
        V2NIMFailureCallback failure;
        synchronized (this) {
            failure = loginFailure;
            loginSuccess = null;
            loginFailure = null;
        }
        if (failure != null) {
            failure.onFailure(error);
        }
        for (V2NIMLoginListener listener : listeners) {
            listener.onLoginFailed(error);
        }
    }

    /**
     * Left empty: status changes and callbacks come from onTransition instead.
     */
    @Override
    public void onLogin(Object extra) {
    }

    @Override
    public void onLogout(Object extra) {
    }

    @Override
    public void onLoginInfoChanged(LoginInfo2 oldLoginInfo, LoginInfo2 newLoginInfo, V2LoginStateMachine<LoginInfo2> instance, Object extra) {
    }
}
