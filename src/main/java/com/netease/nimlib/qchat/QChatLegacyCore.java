/*
 * Runs QChat over its own link when QChat is not bound to the IM login. It owns a link manager, a
 * login manager, a dispatcher group, a callback registry and a misc executor; start sets all of
 * them up and shutdown tears them down. Requests go through dispatchSession, which stamps a call
 * context, queues timed sessions in the dispatcher group, and sends through dispatchRequest only
 * while the shared QChatSession status is LOGINED. Link callbacks are moved onto the misc executor
 * and fed to the login manager. onEnterResult either answers the waiting caller or schedules a
 * delayed re-enter on the main handler. After a login succeeds, a connectivity watcher drives
 * disconnects and reconnects until a full reset stops it.
 */
package com.netease.nimlib.qchat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.app.AppForegroundWatcherCompat;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.ipc.message.IpcRequest;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.qchat.db.QChatDatabaseManager;
import com.netease.nimlib.sdk.qchat.event.QChatStatusChangeEvent;
import com.netease.nimlib.qchat.link.QChatErrorHandler;
import com.netease.nimlib.qchat.protocol.request.OnlineStatusRequest;
import com.netease.nimlib.qchat.protocol.request.SubscribeRequest;
import com.netease.nimlib.qchat.protocol.response.KickedOutEvent;
import com.netease.nimlib.qchat.protocol.response.QChatLoginResponse;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;
import com.netease.nimlib.sdk.qchat.result.QChatLoginResult;

import java.util.Random;

public class QChatLegacyCore extends QChatCore {

    /**
     * Created only by startConnectivityWatcher and cleared by stopConnectivityWatcher. While it is
     * null, isConnected asks the system network directly.
     */
    private com.netease.nimlib.push.network.ConnectivityWatcher connectivityWatcher;
    /**
     * Created lazily on the first registration and then reused, so unregistering removes the same
     * instance that was registered.
     */
    private AppForegroundWatcherCompat.Listener foregroundListener;
    private QChatAuthManager sessionManager = new QChatAuthManager();
    private com.netease.nimlib.qchat.core.HandlerGroup dispatcher = new com.netease.nimlib.qchat.core.HandlerGroup();
    private QChatResponseManager callbackRegistry = new QChatResponseManager();
    /**
     * Runs link callbacks, namely login failures and connection changes, off the link's calling
     * thread. Started in start and shut down at the end of shutdown.
     */
    private com.netease.nimlib.concurrent.executor.TaskExecutor miscExecutor = new com.netease.nimlib.concurrent.executor.TaskExecutor("QChatCore-MISC", com.netease.nimlib.concurrent.executor.TaskExecutor.DEFAULT_OPTIONS, false);
    /**
     * Set in start and nulled in shutdown. Retry tasks and the logout timeout task are posted to
     * it and removed from it.
     */
    private Handler mainHandler;

    /**
     * Registered only in legacy mode; observeOnlineStatus skips registration when QChat V2 is
     * active.
     */
    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            handleStatus(code);
        }

        private void handleStatus(StatusCode code) {
            // LOGINED only logs. NET_BROKEN from the IM side disconnects the QChat link and
            // reports a broken connection, the same path a lost system network takes.
            if (code == StatusCode.LOGINED) {
                Logger2.info("IM login success");
            } else if (code == StatusCode.NET_BROKEN) {
                notifyNetBroken(QChatLegacyCore.this);
            } else {
                code.wontAutoLogin();
            }
        }
    };

    /**
     * Link failures and connection-state changes are posted to the misc executor. A throwable from
     * handling a state change is logged inside the task, so it does not escape into the executor.
     */
    private com.netease.nimlib.qchat.link.QChatLinkManager linkManager = new com.netease.nimlib.qchat.link.QChatLinkManager(new com.netease.nimlib.qchat.link.QChatLinkManager.LinkListener() {
        @Override
        public void onLinkFailed(final int reason) {
            getMiscExecutor(QChatLegacyCore.this).execute(new Runnable() {
                @Override
                public void run() {
                    sessionManager.onLoginFailed(reason);
                }
            });
        }

        @Override
        public void onConnectionChanged(final int state) {
            getMiscExecutor(QChatLegacyCore.this).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleConnectionChange(QChatLegacyCore.this, state, true);
                    } catch (Throwable e) {
                        Logger2.info("handle connection change error, e=" + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void dispatchEvent(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event) {
            // Failure events are forwarded only while the shared session is in QChat; otherwise
            // they are dropped.
            if (!isCacheEmpty(QChatLegacyCore.getSingleton())) {
                // The event goes both to the request dispatcher and to the handler registered
                // under that same fixed QChat id.
                com.netease.nimlib.biz.RequestDispatcher.getInstance().dispatch(event, "Default_QChat_Id");
                com.netease.nimlib.biz.handler.EventHandler handler = getCallbackRegistry(QChatLegacyCore.this).getSession("Default_QChat_Id");
                if (handler != null) {
                    handler.handle(event);
                }
            }
        }
    });

    private com.netease.nimlib.biz.RequestDispatcher.EventListener responseListener = new com.netease.nimlib.biz.RequestDispatcher.EventListener() {
        @Override
        public void onEvent(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event) {
            notifyFailure(event);
        }
    };

    /**
     * Picks the core from SDK configuration: QChatV2Core when QChat is bound to the IM login,
     * otherwise this legacy singleton. Code that must work in both modes calls through here.
     */
    public static QChatCore getActiveCore() {
        return SdkConfig.isQChatBoundToIm() ? QChatV2Core.getInstance() : QChatLegacyCore.getSingleton();
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so the instance, once, on the first
     * call to getSingleton.
     */
    public static class InstanceHolder {
        public static final QChatLegacyCore instance = new QChatLegacyCore();
    }

    public static QChatLegacyCore getSingleton() {
        return InstanceHolder.instance;
    }

    /**
     * True whenever the shared session reports that it is not in QChat.
     */
    private boolean hasNoCache() {
        return !QChatSession.getInstance().isInQChat();
    }

    /**
     * Tears down one login while the core stays started. The status observer is removed first and
     * added back at the end. Queued dispatcher sessions and the logout timeout task are removed,
     * the session and QChat cache are cleared, and the link is stopped.
     */
    private void resetSession(boolean keepAlive) {
        observeOnlineStatus(false);
        dispatcher.removeAll();
        sessionManager.getAuthTimeoutTask();
        Runnable r = QChatSession.getInstance().getAfterLoginTask();
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
        // Read before the session reset so that its account can still be compared with the open
        // database afterwards.
        QChatLoginParam param = QChatSession.getInstance().getLoginParam();
        QChatSession.getInstance().reset();

        QChatCacheManager.getInstance().clear();

        // The database is closed when there is no login param or when it names a different account
        // than the open database. Re-entering as the same account keeps it open.
        if (QChatDatabaseManager.getInstance().isOpen() && (param == null || !TextUtils.equals(param.getAccount(), QChatDatabaseManager.getInstance().getAccount()))) {
            sessionManager.closeDatabase();
        }

        linkManager.stop();

        // Only enter passes true, so a re-login keeps the connectivity watcher. reset, and through
        // it logout, kick-out, finishLogin and shutdown, passes false.
        if (!keepAlive) {
            Logger2.info("stopConnectivityWatcher");
            stopConnectivityWatcher();
        }
        observeOnlineStatus(true);
    }

    /**
     * Takes the armed re-enter task out of the session and removes it from the main handler, so a
     * scheduled retry cannot fire afterwards. Does nothing when no task is armed.
     */
    private void cancelPendingReconnect() {
        QChatSession session = QChatSession.getInstance();
        Runnable callback = session.takeReconnectTask();
        removeRetryCallback(mainHandler, callback);
    }

    /**
     * A returning network restarts the link and a lost one disconnects it. Other event values fall
     * through and are ignored.
     */
    private void handleNetworkEvent(com.netease.nimlib.push.network.ConnectivityEvents.Event event) {
        switch (event) {
            case NETWORK_AVAILABLE:
                Logger2.info("network available, reconnect qchat");
                restartConnection();
                break;
            case NETWORK_UNAVAILABLE:
                Logger2.info("network unavailable, disconnect qchat");
                handleNetBroken();
                break;
        }
    }

    /**
     * Reports state 0 with byLink false, so the log names the system network rather than the link
     * as the cause.
     */
    private void handleNetBroken() {
        linkManager.disconnect();
        applyConnectionChange(0, false);
    }

    /**
     * The session's pending task is paused before the link is asked to connect again.
     */
    private void restartConnection() {
        QChatSession.getInstance().pauseTask();
        linkManager.connect();
    }

    private void stopConnectivityWatcher() {
        if (connectivityWatcher != null) {
            connectivityWatcher.stop();
            connectivityWatcher = null;
            Logger2.info("stop connectivity watcher in INDEPENDENT mode");
        }
    }

    public void onReloginReady() {
        Logger2.info("onLoginReadyToRelogin from plugin");
        restartConnection();
    }

    /**
     * Uses the watcher's view of the network when one is running, which only happens after
     * startConnectivityWatcher. Otherwise it queries the system through the SDK context.
     */
    public boolean isConnected() {
        if (connectivityWatcher != null) {
            return connectivityWatcher.isNetworkAvailable();
        }
        return NetworkUtils.isNetworkAvailable(SdkConfig.getContext());
    }

    /**
     * Reconnects the login manager with the app key kept in the shared session.
     */
    public void reloadCachedLogin() {
        sessionManager.connect(QChatSession.getInstance().getAppKey());
    }

    /**
     * State 2 means the link is connected and resumes the login. State 0 means broken and is
     * reported to the login manager. Any other state does nothing. For example, a system network
     * loss arrives here as (0, false) and a link callback as (state, true).
     */
    private void applyConnectionChange(int state, boolean byLink) {
        switch (state) {
            case 2:
                Logger2.info("on qchat link CONNECTED");
                sessionManager.resumeLogin();
                break;
            case 0:
                if (byLink) {
                    Logger2.info("on qchat connection broken as link DISCONNECTED");
                } else {
                    Logger2.info("on qchat connection broken as system network UNAVAILABLE");
                }
                sessionManager.onConnectionBroken();
                break;
        }
    }

    @Override
    public void shutdown() {
        // Order matters here. The reconnect task is removed while mainHandler is still set. The
        // managers are released before reset clears the session. mainHandler is nulled only after
        // reset, which uses it to remove the logout timeout task.
        cancelPendingReconnect();
        sessionManager.release();
        dispatcher.release();
        callbackRegistry.stop();
        reset();
        observeAppForeground(false); // 解注册，在 reset 后
        // resetSession registers the status observer again at its end, so it has to be removed
        // once more after reset.
        observeOnlineStatus(false);
        // onEnterResult checks for this null to skip scheduling a retry after shutdown.
        mainHandler = null;
        miscExecutor.shutdown();
        Logger2.info("qchat shutdown");
    }

    public void reset() {
        resetSession(false);
    }

    /**
     * Calling this while a watcher is running does nothing. The watcher's events reach
     * handleNetworkEvent through dispatchNetworkEvent.
     */
    public void startConnectivityWatcher() {
        if (connectivityWatcher == null) {
            connectivityWatcher = new com.netease.nimlib.push.network.ConnectivityWatcher(SdkConfig.getContext(), event -> dispatchNetworkEvent(this, event));
            connectivityWatcher.start();
            Logger2.info("start connectivity watcher in INDEPENDENT mode");
        }
    }

    @Override
    public void start(Context context) {
        // Must run before any login. The main handler, executor and managers are set up here, and
        // the link manager is handed to the login manager.
        mainHandler = com.netease.nimlib.concurrent.handler.HandlerManager.getMainHandler(context);
        miscExecutor.start();
        sessionManager.init(context, linkManager);
        dispatcher.init();
        callbackRegistry.start();
        observeAppForeground(true);
        observeOnlineStatus(true);
        Logger2.info("qchat startup");
    }

    /**
     * Throws IllegalArgumentException for a null or invalid param before any state changes.
     * Otherwise it cancels a scheduled re-enter and, if a login is active, tears that login down
     * while keeping the watcher. Then it starts the new login.
     */
    public void enter(final RequestContext ctx, QChatLoginParam loginParam) {
        if (loginParam == null || !loginParam.isValid()) {
            throw new IllegalArgumentException("QChatLoginParam is invalid!");
        }

        cancelPendingReconnect();
        if (QChatSession.getInstance().isInQChat()) {
            Logger2.info("reset qchat before enter");
            // 如果已经在QChat中，新的登录则去掉以前的登录信息，保持connectivityWatcher
            resetSession(true);
        }

        sessionManager.login(loginParam, ctx);
    }

    /**
     * Handles each login outcome. Auto-subscribe is sent first when enabled. With no waiting
     * caller, it only registers the notification, room and session observers. While reconnecting,
     * it returns without answering. Otherwise it either schedules a retry or answers the caller.
     */
    public void onEnterResult(final int code, final StatusCode status, final QChatLoginResponse loginResponse) {
        final QChatSession session = QChatSession.getInstance();
        QChatSession.LoginContext loginContext = session.getLoginContext();
        final RequestContext requestContext = loginContext == null ? null : loginContext.link;

        if (SdkConfig.getOptions().qchatAutoSubscribe) {
            trySendRequest(new SubscribeRequest());
        }

        if (requestContext == null) {
            observeNotifications();
            observeRoomEvents();
            observeSessionEvents();
            return;
        }

        if (QChatSession.getInstance().isReconnecting()) {
            return;
        }

        // 可重试的错误码且仍有重试次数时，延迟后重新进入
        if ((code == 415 || code == 408)
                && requestContext.getRetries() > 0 || (code == 399 || code == 398) && requestContext.getRetries() >= 0) {
            // The default delay is 100 ms. Code 398 waits a random 5000 to 14999 ms, and code 399
            // first calls the error handler.
            long delay = 100;
            if (code == 398) {
                delay = new Random().nextInt(10000) + 5000L;
                Logger2.debug("enter qchat with " + code + ", reconnectDelay is " + delay);
            } else if (code == 399) {
                QChatErrorHandler.getInstance().handleError();
            }

            final RequestContext retryContext = requestContext;
            final QChatLoginParam loginParam = loginContext.loginParam;

            // The field is read once into a local, so all of the scheduling below uses one handler
            // instance.
            Handler h = mainHandler;
            if (h == null) { // null after shutdown
                Logger2.info("skip retry qchat login after shutdown");
                return;
            }

            // When fired, the task proceeds only if disarmReconnect accepts this task, context and
            // param. It then calls enter. Any throw, including the invalid-param exception, is
            // replied to the caller and the link is cleared.
            Runnable task = new Runnable() {
                public void run() {
                    if (!session.disarmReconnect(this, retryContext, loginParam)) {
                        return;
                    }
                    Logger2.info("retry enter qchat");
                    try {
                        enter(retryContext, loginParam);
                    } catch (Throwable e) {
                        retryContext.setException(e).reply();
                        QChatSession.getInstance().clearLink();
                    }
                }
            };

            // Under the session lock, reading the previous task, arming and posting happen as one
            // step. If arming is refused, nothing is posted. An older, different task is removed
            // from the handler. If posting returns false or throws, the task is taken back out of
            // the session and the handler.
            synchronized (session) {
                Runnable prev = session.getReconnectTask();
                if (!session.armReconnect(requestContext, task)) {
                    return;
                }
                if (prev != null && prev != task) {
                    removeRetryCallback(h, prev);
                }
                try {
                    if (!h.postDelayed(task, delay)) {
                        session.takeReconnectTask();
                        removeRetryCallback(h, task);
                    }
                } catch (Exception e) {
                    com.netease.nimlib.log.file.core.Logger2.e("QChatCore", "post retry qchat login callback failed", e);
                    session.takeReconnectTask();
                    removeRetryCallback(h, task);
                }
            }
        } else {
            // Code 200 carries a QChatLoginResult with the response's account and config; any
            // other code replies with the code only. The link is cleared either way.
            Logger2.info("reply enter qchat result, code " + code + " status " + status);

            if (code == 200) {
                requestContext.setCode(code).setResult(new QChatLoginResult(loginResponse.getAccount(), loginResponse.getConfig())).reply();
            } else {
                requestContext.setCode(code).reply();
            }

            QChatSession.getInstance().clearLink();
        }
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        return dispatchSession(new com.netease.nimlib.qchat.core.QChatSession(request));
    }

    /**
     * If dispatch fails, the registered failure handler receives a FailureEvent with code 1000
     * built from the request's params, and false is returned.
     */
    @Override
    public boolean trySendRequest(BaseRequest request) {
        if (!dispatchRequest(request)) {
            notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent.create(request.getParams(), 1000));
            return false;
        }

        return true;
    }

    @Override
    public boolean sendDelayedRequest(long timeout, BaseRequest request) {
        return dispatchSession(new com.netease.nimlib.qchat.core.QChatSession(String.valueOf(timeout), request));
    }

    /**
     * Sends over the link only when the request dispatcher accepts registration under the fixed
     * QChat id. A refused registration returns true without sending. An exception while building
     * or sending the IPC request is logged and returns false.
     */
    @Override
    public boolean dispatchRequest(BaseRequest request) {
        if (com.netease.nimlib.biz.RequestDispatcher.getInstance().register(request, "Default_QChat_Id", responseListener)) {
            try {
                IpcRequest ipc = new IpcRequest(request);
                linkManager.send(ipc);
            } catch (Exception e) {
                Logger2.error("send qchat request exception " + e, e);
                return false;
            }
        }

        return true;
    }

    /**
     * The result depends on the shared login status and the session's timeout. A positive timeout
     * hands the session to the dispatcher group, which decides acceptance; otherwise it is
     * accepted only when logged in. When logged in, the request is also sent at once through the
     * active core, and a failed send fails the session with 1000. A rejected session fails with
     * 415. For example, timeout 0 while connecting means nothing is sent, fail(415) is called and
     * false is returned.
     */
    @Override
    public boolean dispatchSession(com.netease.nimlib.qchat.core.QChatSession session) {
        boolean loggedIn = false;

        if (session == null) {
            return false;
        }

        BaseRequest request = session.getRequest();
        // Each dispatch gets a fresh call context on its params before anything is queued or sent.
        request.getParams().setContext(QChatCallContext.create());
        if (QChatSession.getInstance().getStatus() == StatusCode.LOGINED) {
            loggedIn = true;
        }

        boolean dispatch;
        if (session.getTimeout() > 0) {
            dispatch = dispatcher.submit(session);
        } else {
            dispatch = loggedIn;
        }

        if (loggedIn && !getActiveCore().dispatchRequest(request)) {
            session.fail(1000);
        }

        if (!dispatch) {
            session.fail(415);
        }

        return dispatch;
    }

    @Override
    public boolean acceptEvent(BaseEvent event) {
        return dispatcher.onNotification(event);
    }

    @Override
    public BaseRequest findRequest(BaseEvent event) {
        return dispatcher.matchRequest(event);
    }

    @Override
    public boolean handleEvent(BaseEvent event) {
        return dispatcher.onResponse(event);
    }

    /**
     * Failures go only to the handler registered under the fixed QChat id; with none registered,
     * they are dropped.
     */
    @Override
    public void notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event) {
        com.netease.nimlib.biz.handler.EventHandler handler = callbackRegistry.getSession("Default_QChat_Id");
        if (handler != null) {
            handler.handle(event);
        }
    }

    /**
     * A drop from LOGINED to CONNECTING or LOGINING returns before observers are notified. Any
     * other change away from LOGINED pauses queued sessions. Reaching LOGINED restarts them and
     * triggers the login manager's auto login. Every path except the first, including an unchanged
     * status, notifies observers.
     */
    public void onStatusChanged(StatusCode prevStatus, StatusCode status) {
        if ((status == StatusCode.CONNECTING || status == StatusCode.LOGINING) && prevStatus == StatusCode.LOGINED) {
            return;
        } else if (status != prevStatus && prevStatus == StatusCode.LOGINED) {
            dispatcher.pauseAll();
        } else if (status != prevStatus && status == StatusCode.LOGINED) {
            dispatcher.startAll();
            sessionManager.autoLogin();
        }

        QChatObserverNotifier.observeStatusChange(new QChatStatusChangeEvent(status));
    }

    /**
     * Called with true on foreground and false on background. Both managers are told. While logged
     * in, an OnlineStatusRequest is sent with the inverted flag, so going to the background sends
     * true.
     */
    public void onNetworkAvailable(boolean isAvailable) {
        sessionManager.onNetworkAvailable(isAvailable);
        linkManager.onNetworkAvailable(isAvailable);

        if (QChatSession.getInstance().getStatus() == StatusCode.LOGINED) {
            getActiveCore().sendRequest(new OnlineStatusRequest(!isAvailable, 0));
        }
    }

    public void onLoginResponse(QChatLoginResponse response) {
        sessionManager.onLoginResponse(response);
    }

    /**
     * The login's listener: this core (results through onEnterResult, changes through onStatusChanged).
     */
    public static QChatLegacyCore getLoginNotifier() {
        return getSingleton();
    }

    /**
     * A login went through: from now on the network is watched, so a lost network drops the link
     * and a found one reconnects it.
     */
    public void onLoginSuccess() {
        startConnectivityWatcher();
    }

    /**
     * The first login failed and its caller was answered: the session and the link are let go.
     */
    public void finishLogin() {
        reset();
    }

    @Override
    public void onKickedOut(KickedOutEvent event) {
        // The scheduled re-enter is cancelled before reset, so it cannot log back in after the
        // kick.
        cancelPendingReconnect();
        reset();
        Logger2.debug("on qchat kick out: " + event);
    }

    /**
     * With no active QChat login, the caller is answered 200 at once. Otherwise the caller is
     * stored as the backup link, the logout request is sent, and a 5-second task is posted that
     * calls onLogout(408). The normal onLogout path removes that task through reset.
     */
    public void logout(RequestContext ctx) {
        cancelPendingReconnect();
        if (!QChatSession.getInstance().isInQChat()) {
            Logger2.info("logout qchat return, as cache is empty");
            if (ctx != null) {
                ctx.setCode(200).reply();
            }
            return;
        }

        Logger2.info("logout qchat");

        // A previous timeout task is removed from the handler before the session's slot is
        // replaced.
        Runnable r = QChatSession.getInstance().getAfterLoginTask();
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                Logger2.info("on logout qchat timeout");
                onLogout(408);
            }
        };
        QChatSession.getInstance().setAfterLoginTask(task);
        QChatSession.getInstance().setBackupLink(ctx);

        sessionManager.logoutQChat();

        mainHandler.postDelayed(task, 5 * 1000);
    }

    @Override
    public void onLogout(int code) {
        cancelPendingReconnect();
        Logger2.info("on logout qchat");
        reset();
        RequestContext ctx = QChatSession.getInstance().getBackupLink();
        if (ctx != null) {
            ctx.setCode(code).reply();
            QChatSession.getInstance().clearLink();

            QChatObserverNotifier.observeStatusChange(new QChatStatusChangeEvent(StatusCode.LOGOUT));
        }
    }

    /**
     * Either argument may be null. A handler exception is logged, not rethrown, so the cancel
     * paths continue.
     */
    private void removeRetryCallback(Handler h, Runnable prev) {
        if (prev != null && h != null) {
            try {
                h.removeCallbacks(prev);
            } catch (Exception e) {
                com.netease.nimlib.log.file.core.Logger2.e("QChatCore", "remove retry qchat login callback failed", e);
            }
        }
    }

    /**
     * Foreground maps to network available and background to unavailable; both go to the
     * singleton's onNetworkAvailable.
     */
    public void observeAppForeground(boolean register) {
        if (register) {
            if (foregroundListener == null) {
                foregroundListener = new AppForegroundWatcherCompat.Listener() {
                    @Override
                    public void onForeground() {
                        QChatLegacyCore.getSingleton().onNetworkAvailable(true);
                    }

                    @Override
                    public void onBackground() {
                        QChatLegacyCore.getSingleton().onNetworkAvailable(false);
                    }
                };
            }
            AppForegroundWatcherCompat.register(foregroundListener);
        } else {
            AppForegroundWatcherCompat.unregister(foregroundListener);
        }
    }

    private void observeOnlineStatus(boolean register) {
        // In V2 mode both registering and unregistering are skipped, so the legacy observer is
        // never attached there.
        if (SdkConfig.isQChatBoundToIm()) {
            com.netease.nimlib.log.file.core.Logger2.d("QChatCore", "ignore Status in v2 mode");
            return;
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /**
     * These static accessors take the core explicitly, so inner classes and lambdas can reach its
     * private state and methods.
     */
    public static void dispatchNetworkEvent(QChatLegacyCore core, com.netease.nimlib.push.network.ConnectivityEvents.Event event) {
        core.handleNetworkEvent(event);
    }

    public static void notifyNetBroken(QChatLegacyCore core) {
        core.handleNetBroken();
    }

    public static QChatAuthManager getSessionManager(QChatLegacyCore core) {
        return core.sessionManager;
    }

    public static QChatResponseManager getCallbackRegistry(QChatLegacyCore core) {
        return core.callbackRegistry;
    }

    public static boolean isCacheEmpty(QChatLegacyCore core) {
        return core.hasNoCache();
    }

    public static com.netease.nimlib.concurrent.executor.TaskExecutor getMiscExecutor(QChatLegacyCore core) {
        return core.miscExecutor;
    }

    public static void handleConnectionChange(QChatLegacyCore core, int state, boolean byLink) {
        core.applyConnectionChange(state, byLink);
    }
}
