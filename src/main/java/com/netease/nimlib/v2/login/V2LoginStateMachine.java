/*
 * Abstract login state machine that turns queued login and logout events into state changes and
 * drives retries, timeouts and reconnection around them. Callers post events with sendEvent; the
 * LoginStateMachineThread created in the constructor takes them one by one and calls
 * transitionToState, which filters login requests through preprocessLoginEvent, asks the current
 * state for its successor, records previous and current state and runs the entry and subclass
 * hooks. The onEnter methods react to each state: logged-in clears timers and notifies the
 * listener, logged-out chooses between giving up and retrying from the error code, retryCount and
 * whether an API login is active. Timeout and retry tasks run on timeoutHandler, retry logins on
 * the main thread, and start must be called once before events are processed.
 */
package com.netease.nimlib.v2.login;

import util.BuilderUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.v2.ErrorCodeUtils;
import com.netease.nimlib.v2.network.login.event.BaseLoginStateMachine;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.state.ConnectingState;
import com.netease.nimlib.v2.network.login.state.LoggedInState;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;
import com.netease.nimlib.v2.network.login.state.LoggingInState;
import com.netease.nimlib.v2.network.login.state.LoginState;
import com.netease.nimlib.v2.network.login.state.WaitingToReconnectState;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.NetworkKeeper;
import com.netease.nimlib.v2.network.ReconnectNetworkKeeper;

import java.lang.ref.WeakReference;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class V2LoginStateMachine<T extends LoginConfig> extends BaseLoginStateMachine<T> implements ReconnectNetworkKeeper.Listener {

    /**
     * Unbounded, so offer in sendEvent fails only at Integer.MAX_VALUE entries; drained by
     * stateThread through getEventQueue.
     */
    protected final BlockingQueue<LoginEvent> eventQueue = new LinkedBlockingQueue<>();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both timer tasks hold this machine and run on timeoutHandler; each is removed before it is
     * re-armed and in reset and resetLoginState, so at most one of each is pending.
     */
    private final LoginTimers.LoginTimeoutTask loginTimeoutTask = new LoginTimers.LoginTimeoutTask(this);
    private final LoginTimers.LoginRetryTask retryTask = new LoginTimers.LoginRetryTask(this);
    protected final Context context;
    protected final LoginStateMachineThread<T> stateThread;
    protected final WeakReference<LoginStateListener<T>> listenerRef;
    /**
     * Tri-state: null means not set and counts as false in isLoginPending and canLogin.
     */
    protected Boolean loginPending;
    protected NetworkConfig connection = null;
    protected NetworkKeeper pendingTask = null;
    /**
     * Both start as logged out; start, reset and preprocessLoginEvent replace them with fresh
     * logged-out states.
     */
    protected LoginState<T> currentState = LoggedOutState.create(this);
    protected LoginState<T> previousState = LoggedOutState.create(this);

    protected boolean loginByRetry = false;
    /**
     * True from an accepted login request until resetLoginState or connect clears it; gates retry
     * counting, give-up decisions and isLoginByRetry.
     */
    private volatile boolean loggingInByAPI = false;
    /**
     * Lets canLogin accept API logins even when no login is pending.
     */
    boolean allowLogin = false;

    private T loginInfo = null;
    protected boolean hasPendingLogin = false;
    /**
     * Incremented on each connecting entry and zeroed by a fresh API request or resetLoginState;
     * compared with getMaxRetryCount to decide when to give up.
     */
    protected int retryCount = 0;

    /**
     * Last retry login posted on mainHandler, kept so reset and resetLoginState can remove it.
     */
    protected Runnable pendingRunnable;
    /**
     * Fixed at construction from the A/B config: true moves timers to a named background handler
     * and makes isConnectionAvailable check real state; false keeps timers on the main thread and
     * always reports available.
     */
    private final boolean useTimeoutHandler = ABTestConfigHelper.isV2LoginTimeoutBackgroundHandlerEnabled();
    private final Handler timeoutHandler = useTimeoutHandler ? HandlerManager.getInstance().getHandler("V2LoginStateMachineTimeouts") : mainHandler;

    /**
     * The thread is created but not started here; start starts it. The listener is held weakly, so
     * callbacks stop once the caller drops it.
     */
    public V2LoginStateMachine(Context context, LoginStateListener<T> listener) {
        this.context = context;
        this.stateThread = new LoginStateMachineThread<>(new WeakReference<>(this));
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * With loginByRetry, posts a login with the stored config to the main thread. Otherwise, only
     * when retries are disabled (the default), it hands the config to onLoginEvent and restarts
     * the reconnect keeper; with retries enabled and no retry flag nothing happens.
     */
    private void enterLoggedOutToRetry(boolean loginByRetry) {
        BuilderUtil.logFlag("onEnterLoggedOutToRetry ", "V2LoginStateMachine", loginByRetry);
        if (loginByRetry) {
            mainHandler.post(pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    login(getLoginInfo(), isLoginByRetry());
                }
            });
        } else if (!isRetryEnabled()) {
            Logger2.debug("V2LoginStateMachine", "V2LoginStateDisconnected " + CorruptionStore.isCorrupted() + " " + this.loginByRetry + " " + loginByRetry);
            onLoginEvent(getLoginInfo());
            if (pendingTask != null) {
                pendingTask.start(context);
                pendingTask.scheduleReconnect();
            }
        }
    }

    private void notifyLogin() {
        LoginStateListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onLogin(getLoginExtra());
        }
    }

    private void notifyLogout() {
        LoginStateListener<T> listener = listenerRef.get();
        if (listener != null) {
            listener.onLogout(getLoginExtra());
        }
    }

    @Override
    public void sendEvent(LoginEvent event) {
        // Non-blocking; events are handled in queue order on stateThread, not on the caller's
        // thread.
        if (!eventQueue.offer(event)) {
            Logger2.error("V2LoginStateMachine", "sendEvent " + event + " offer false");
        }
    }

    /**
     * Runs on stateThread. A login request rejected by preprocessing leaves state untouched.
     * currentState is set before onEnter and onStateTransition, so getCurrentState already returns
     * the new state inside them.
     */
    public void transitionToState(LoginEvent event) {
        if (event instanceof LoginEvent.LoginRequest && !preprocessLoginEvent((LoginEvent.LoginRequest<T>) event)) {
            return;
        }
        LoginState<T> oldState = getCurrentState();
        LoginState<T> newState = oldState.handleEvent(event);
        Logger2.debug("V2LoginStateMachine", "transitionToState " + event + ": " + oldState + " -> " + newState);
        previousState = oldState;
        currentState = newState;
        newState.onEnter(oldState, event);
        onStateTransition(oldState, newState, event);
    }

    public abstract void onStateTransition(LoginState<T> oldState, LoginState<T> newState, LoginEvent event);


    public LoginState<T> getCurrentState() {
        return currentState;
    }


    public boolean isLoggingInByAPI() {
        return loggingInByAPI;
    }

    public boolean isLoginPending() {
        return loginPending != null && loginPending;
    }

    public T getLoginInfo() {
        return loginInfo;
    }

    public Context getContext() {
        return context;
    }

    public BlockingQueue<LoginEvent> getEventQueue() {
        return eventQueue;
    }

    /**
     * Reads from the stored config, which an accepted login request sets in preprocessLoginEvent.
     */
    public int getMaxRetryCount() {
        return getLoginInfo().getRetryCount();
    }

    /**
     * Returns whether the request should reach the state handlers; false means it was absorbed
     * here.
     */
    public boolean preprocessLoginEvent(LoginEvent.LoginRequest<T> loginRequest) {
        if (!loginRequest.requiresPreprocess()) {
            return true;
        }

        T targetLoginInfo = loginRequest.getLoginConfig();

        T oldLoginInfo = getLoginInfo();
        // A config that does not differ from the stored one goes to onLoginInfoChanged and stops
        // here.
        if (oldLoginInfo != null && !oldLoginInfo.differsFrom(targetLoginInfo)) {
            onLoginInfoChanged(targetLoginInfo, oldLoginInfo);
            return false;
        }

        if (currentState instanceof LoggedInState) {
            Logger2.debug("V2LoginStateMachine", "preprocessLoginEvent V2LoginStateLoggedIn: " + getLoginInfo() + " " + targetLoginInfo);
            // The subclass may absorb a login made while logged in; if it does not, the request
            // continues like an offline one.
            if (handleLoggedInLogin((LoggedInState<T>) currentState, targetLoginInfo)) {
                return false;
            }
        }
        Logger2.debug("V2LoginStateMachine", "preprocessLoginEvent handleOfflineLogin: " + targetLoginInfo);

        handleOfflineLogin(targetLoginInfo);

        Logger2.debug("V2LoginStateMachine", "preprocessLoginEvent isByRetry: " + loginRequest.isRetry() + " loggingInByAPI: " + loggingInByAPI);
        // A fresh request restarts the count and re-arms the retry timer with its own timeout.
        // Example: a second API call while one is in flight sets retryCount to 0, re-arms the
        // timer and returns false, so the running attempt carries on.
        if (!loginRequest.isRetry()) {
            retryCount = 0;
            if (loggingInByAPI) {
                scheduleRetry(targetLoginInfo.getTimeout());
                return false;
            }

            scheduleRetry(targetLoginInfo.getTimeout());
        }

        // From here the request's config and retry flag replace the stored ones, and the reconnect
        // keeper is stopped while this login runs.
        loggingInByAPI = true;
        loginInfo = targetLoginInfo;
        loginByRetry = loginRequest.isLoginByRetry();

        hasPendingLogin = false;
        if (pendingTask != null) {
            pendingTask.stop();
        }

        // An attempt already connecting or logging in is kept; any other state is reset to logged
        // out so the request starts from there.
        if (currentState instanceof ConnectingState || currentState instanceof LoggingInState) {
            Logger2.debug("V2LoginStateMachine", "login to continue... " + currentState);
        } else {
            currentState = LoggedOutState.create(this);
            previousState = LoggedOutState.create(this);
        }
        return true;
    }

    /**
     * Interrupts stateThread, which ends its loop for good; a Java thread cannot be started again,
     * so start is a one-time call per machine. Then clears all timers and the posted retry, resets
     * both states and drops the connection and the stopped reconnect keeper. onReset is not called
     * here.
     */
    public void reset() {
        stateThread.interrupt();

        removeCallback(loginTimeoutTask);
        removeCallback(retryTask);
        mainHandler.removeCallbacks(pendingRunnable);

        currentState = LoggedOutState.create(this);
        previousState = LoggedOutState.create(this);

        connection = null;
        if (pendingTask != null) {
            pendingTask.stop();
            pendingTask = null;
        }
    }

    public abstract void onReset();

    @Override
    public boolean migrateQuic() {
        // False before start supplies a connection and after reset.
        return connection != null && connection.canMigrateQuic();
    }

    /**
     * Removing first keeps a single pending timeout; the start time is stamped after posting.
     */
    private void scheduleLoginTimeout(long timeout) {
        removeCallback(loginTimeoutTask);
        timeoutHandler.postDelayed(loginTimeoutTask, timeout);
        loginTimeoutTask.setStartTime(Clock.now());
    }

    public abstract boolean checkLoginAllowed(long timeout, boolean direct, boolean abandonCache, boolean b);

    public abstract boolean checkLoginEvent(LoginEvent.LoginRequest<T> event, long ts, boolean cachedOld, boolean direct);

    /**
     * Non-API logins are always allowed; API ones need allowLogin or a pending login.
     */
    public boolean canLogin(boolean byAPI) {
        return !byAPI || allowLogin || isLoginPending();
    }

    public abstract void onLoginEvent(T loginInfo);

    public void login(T loginInfo, boolean byRetry) {
        doLogin(loginInfo, true, byRetry, true);
    }

    public abstract void onLoginInfoPrepared(T loginInfo, boolean byRetry);

    public abstract boolean handleLoggedInLogin(LoggedInState<T> currentState, T newLoginInfo);

    public abstract void handleOfflineLogin(T newLoginInfo);

    public abstract ReconnectNetworkKeeper createConnection(ReconnectNetworkKeeper.Listener listener);

    /**
     * Default false, which makes enterLoggedOutToRetry restart reconnection itself when the
     * failure was not a retry login.
     */
    public boolean isRetryEnabled() {
        return false;
    }

    @Override
    public boolean disconnect() {
        // Returns false with no connection or when the disconnect throws; the throwable is only
        // logged.
        if (connection == null) {
            return false;
        }
        try {
            return connection.disconnectForNetworkChange();
        } catch (Throwable throwable) {
            Logger2.debug("V2LoginStateMachine", "disconnect for network change fallback failed", throwable);
            return false;
        }
    }

    private void removeCallback(Runnable runnable) {
        timeoutHandler.removeCallbacks(runnable);
    }

    /**
     * Replaces any pending retry task; delay is in milliseconds, as postDelayed takes it.
     */
    public void scheduleRetry(long delay) {
        removeCallback(retryTask);
        timeoutHandler.postDelayed(retryTask, delay);
        retryTask.setStartTime(Clock.now());
    }

    public boolean isConnectionAvailable(boolean byRetry) {
        // With timers on the main thread the check is skipped. Otherwise a connection is required,
        // then a retry needs an active API login and a non-retry check needs the logging-in state.
        if (!useTimeoutHandler) {
            return true;
        }
        if (connection == null) {
            return false;
        }
        return byRetry ? isLoggingInByAPI() : (currentState instanceof LoggingInState);
    }

    public boolean isLoginByRetry() {
        // The stored flag counts only while an API login is active.
        if (loggingInByAPI) {
            return loginByRetry;
        }
        return false;
    }

    public void onEnterConnectingState(LoginState<T> oldState, LoginEvent event, ConnectingState<T> newState) {
        Logger2.debug("V2LoginStateMachine", "onEnterConnectingState " + retryCount);
        // Each connect attempt counts. Example: with a max of 2 the third attempt makes retryCount
        // 3, so the next failure handled during an API login gives up.
        retryCount++;
    }

    public void onEnterLoggedInState(LoginState<T> oldState, LoginEvent event, LoggedInState<T> newState) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedInState ");
        // resetLoginState(true, ...) keeps the connection, cancels a scheduled reconnect and
        // starts observing; it does not re-trigger login because disconnectConnection is true.
        removeCallback(loginTimeoutTask);
        resetLoginState(true, true, null);
        // The listener hears only of a first login that did not come from a retry.
        if (newState.isFirstLogin() && !newState.isFromRetry()) {
            notifyLogin();
        }
    }

    public void onEnterLoggedOutState(LoginState<T> oldState, LoginEvent event, LoggedOutState<T> newState) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutState " + newState.getReason() + " " + getLoginInfo());
        removeCallback(loginTimeoutTask);
        // Reason codes 1 to 4 map to logout, kick-out, disconnect and login failure. Case 2 casts
        // without a type check, so reason 2 must arrive with a KickOut event; cases 3 and 4 check
        // the type and only log a mismatch.
        switch (newState.getReason()) {
            case 1:
                // logged out by logout
                connect(newState);
                break;
            case 2:
                // logged out by kick-out
                onEnterLoggedOutByKickOut((LogoutEvent.KickOut) event);
                break;
            case 3:
                if (event instanceof LogoutEvent.Disconnect) {
                    onEnterLoggedOutByDisconnect(oldState, newState, (LogoutEvent.Disconnect) event);
                } else {
                    Logger2.error("V2LoginStateMachine", "LogOutReason.DISCONNECT but " + event);
                }
                break;
            case 4:
                if (event instanceof LogoutEvent.LoginFailed) {
                    onEnterLoggedOutByLoginFailed(newState, (LogoutEvent.LoginFailed) event);
                } else {
                    Logger2.error("V2LoginStateMachine", "LogOutReason.LOGIN_FAILED but " + event);
                }
                break;
            default:
                Logger2.error("V2LoginStateMachine", "no case in V2LoginStateLoggedOut:" + newState);
                break;
        }
    }

    public void onEnterLoggingInState(LoginState<T> oldState, LoginEvent event, LoggingInState<T> newState) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggingInState ");
        // Arms the fixed 30 s timeout before the subclass starts the login.
        scheduleLoginTimeout(getLoginTimeout());
        onLoginInfoPrepared(newState.getLoginInfo(), newState.isRetryAttempt());
    }

    public void onEnterWaitingToReconnectState(LoginState<T> oldState, LoginEvent event, WaitingToReconnectState<T> newState) {
        Logger2.debug("V2LoginStateMachine", "onEnterWaitingToReconnectState ");
    }

    public void onEnterLoggedOutByLoginFailed(LoggedOutState<T> newState, LogoutEvent.LoginFailed event) {
        int errorCode = event.getResult().getCode();
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByLoginFailed " + errorCode);
        // Codes a retry cannot mend end the attempt with isFinalRetry set, so the new state is
        // never marked retryable. Code 399 goes to the subclass onLoggedOut instead of retrying.
        if (ErrorCodeUtils.isNonRetryableCode(errorCode)) {
            onEnterLoggedOutByLoginFailedToGiveUp(newState, event, isLoggingInByAPI(), true);
        } else if (isLoggingInByAPI()) {
            // Example: max 3 and retryCount 4 gives up with isFinalRetry false, so whether the
            // state stays retryable depends on canLogin(true).
            if (retryCount > getMaxRetryCount()) {
                onEnterLoggedOutByLoginFailedToGiveUp(newState, event, true, false);
            } else {
                if (errorCode == 399) {
                    onLoggedOut(newState, event, errorCode, true);
                    return;
                }
                onEnterLoggedOutByLoginFailedToRetry(event, true);
            }
        } else {
            if (errorCode == 399) {
                onLoggedOut(newState, event, errorCode, false);
                return;
            }
            onEnterLoggedOutByLoginFailedToRetry(event, false);
        }
    }

    public abstract void onLoggedOut(LoggedOutState<T> state, LogoutEvent.LoginFailed event, int errorCode, boolean byAPI);

    /**
     * Both login and logout timeouts are a fixed 30000 ms.
     */
    public static long getLoginTimeout() {
        return 30000L;
    }

    public static long getLogoutTimeout() {
        return 30000L;
    }

    public void onEnterLoggedOutByDisconnect(LoginState<T> oldState, LoggedOutState<T> newState, LogoutEvent.Disconnect event) {
        LoggedOutState.Reason reason = event.getReason();
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByDisconnect " + reason);
        // Only API logins can give up here, on a network-driven reconnect or after passing the
        // retry limit; without an API login every disconnect takes the retry path.
        if (isLoggingInByAPI()) {
            boolean isNetworkReconnect = reason instanceof LoggedOutState.Reason.DisconnectReason && ((LoggedOutState.Reason.DisconnectReason) reason).isNetworkReconnect();
            if (isNetworkReconnect || retryCount > getMaxRetryCount()) {
                onEnterLoggedOutByDisconnectToGiveUp(oldState, newState, reason, isNetworkReconnect, true, false);
            } else {
                onEnterLoggedOutByDisconnectToRetry(oldState, reason, true);
            }
        } else {
            onEnterLoggedOutByDisconnectToRetry(oldState, reason, false);
        }
    }

    /**
     * Ends an active API login, closing the connection with no re-login, then always notifies the
     * listener of logout.
     */
    public void connect(LoggedOutState<T> oldState) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByLogout ");
        if (isLoggingInByAPI()) {
            loggingInByAPI = false;
            resetLoginState(false, false, null);
        }
        notifyLogout();
    }

    public void onEnterLoggedOutByKickOut(LogoutEvent.KickOut event) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByKickOut ");
        notifyLogout();
    }

    public void onEnterLoggedOutByLoginFailedToGiveUp(LoggedOutState<T> newState, LogoutEvent.LoginFailed event, boolean byRetry, boolean isFinalRetry) {
        // Example: a non-retryable code arrives with isFinalRetry true, so retry is false: the
        // state is not retryable, the connection closes and no re-login starts. With isFinalRetry
        // false and canLogin true, resetLoginState restarts login through onLoginEvent and the
        // reconnect keeper.
        boolean retry = !isFinalRetry && canLogin(byRetry);
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByLoginFailedToGiveUp: " + retry + " " + isFinalRetry + " " + retry + " " + loginPending);
        newState.setRetryable(retry);
        resetLoginState(false, retry, event.getResult().getCode());
        notifyLogout();
    }

    public void onEnterLoggedOutByLoginFailedToRetry(LogoutEvent.LoginFailed event, boolean loginByRetry) {
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByLoginFailedToRetry ");
        enterLoggedOutToRetry(loginByRetry);
    }


    public void onEnterLoggedOutByDisconnectToGiveUp(LoginState<T> oldState, LoggedOutState<T> newState, LoggedOutState.Reason reason, boolean networkReconnect, boolean byRetry, boolean isFinalRetry) {
        // Same decision as the login-failure give-up path, but no error code is passed on.
        boolean retry = !isFinalRetry && canLogin(byRetry);
        Logger2.debug("V2LoginStateMachine", "onEnterLoggedOutByDisconnectToGiveUp: " + isFinalRetry + " " + retry + " " + loginPending);
        newState.setRetryable(retry);
        resetLoginState(false, retry, null);
        notifyLogout();
    }

    public void onEnterLoggedOutByDisconnectToRetry(LoginState<T> oldState, LoggedOutState.Reason reason, boolean loginByRetry) {
        BuilderUtil.logFlag("onEnterLoggedOutByDisconnectToRetry ", "V2LoginStateMachine", loginByRetry);
        enterLoggedOutToRetry(loginByRetry);
    }

    public void onLoginInfoChanged(T newLoginInfo, T oldLoginInfo) {
        LoginStateListener<T> listener = listenerRef.get();
        Logger2.debug("V2LoginStateMachine", "preprocessLoginEvent onLoginInfoChanged: " + oldLoginInfo + " -> " + newLoginInfo + " " + listener);
        if (listener != null) {
            listener.onLoginInfoChanged(oldLoginInfo, newLoginInfo, this, getLoginExtra());
        }
    }

    /**
     * Clears API-login flags and every pending timer and retry. disconnectConnection true keeps
     * the connection and starts observing; false closes it. Only false with byRetry hands the
     * stored config to onLoginEvent and restarts the keeper. Example: (false, true, code) closes
     * the connection, cancels the reconnect, then starts and schedules a new one.
     */
    public void resetLoginState(boolean disconnectConnection, boolean byRetry, Integer errorCode) {
        loggingInByAPI = false;
        retryCount = 0;
        hasPendingLogin = false;

        removeCallback(loginTimeoutTask);
        removeCallback(retryTask);
        mainHandler.removeCallbacks(pendingRunnable);

        if (!disconnectConnection && connection != null) {
            connection.closeConnection();
        }
        if (pendingTask != null) {
            pendingTask.cancelReconnect();
            if (disconnectConnection) {
                pendingTask.startObserving(context);
            }
        }
        if (!disconnectConnection && byRetry) {
            onLoginEvent(loginInfo);
            if (pendingTask != null) {
                pendingTask.start(context);
                pendingTask.scheduleReconnect();
            }
        }
    }

    public abstract Object getLoginExtra();

    /**
     * Synchronized; call once. The thread starts before connection and pendingTask are set, and
     * the keeper is created with this machine as its listener.
     */
    public synchronized void start(NetworkConfig connection) {
        stateThread.start();
        this.connection = connection;
        pendingTask = createConnection(this);
        currentState = LoggedOutState.create(this);
        previousState = LoggedOutState.create(this);
    }

    /**
     * Each callback receives the subclass's getLoginExtra value.
     */
    public interface LoginStateListener<T extends LoginConfig> {

        void onLogin(Object extra);

        void onLogout(Object extra);

        void onLoginInfoChanged(T oldLoginInfo, T newLoginInfo, V2LoginStateMachine<T> instance, Object extra);
    }
}
