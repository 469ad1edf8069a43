/*
 * Runs the QChat login lifecycle. login stores parameters in the QChatSession singleton and opens
 * the link. sendLoginRequest sends the request and arms a timeout on the handler. onLoginResponse,
 * onLoginFailed and onConnectionBroken turn results into StatusCode transitions reported through
 * the login notifier, and decide whether the session's ReconnectScheduler is scheduled or
 * cancelled. Apart from the link manager, handler and pending timeout, all state lives in
 * QChatSession. init must run first: without it connect only logs an error, and with no handler no
 * timeout is posted.
 */
package com.netease.nimlib.qchat;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.SdkStatus;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.log.core.base.CoreLog;
import com.netease.nimlib.net.trace.TraceManager;
import com.netease.nimlib.push.LinkTimeouts;
import com.netease.nimlib.qchat.db.QChatDatabaseManager;
import com.netease.nimlib.qchat.link.QChatLinkClient;
import com.netease.nimlib.qchat.link.QChatLinkHelper;
import com.netease.nimlib.qchat.link.QChatLinkManager;
import com.netease.nimlib.qchat.protocol.request.QChatLoginRequest;
import com.netease.nimlib.qchat.protocol.request.QChatLogoutRequest;
import com.netease.nimlib.qchat.protocol.response.QChatLoginResponse;
import com.netease.nimlib.qchat.core.ReconnectScheduler;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;
import com.netease.nimlib.task.RequestContext;

/**
 * 管理圈组登录
 */
class QChatAuthManager {
    /**
     * Set by init and cleared by release; connect refuses to run while it is null.
     */
    private QChatLinkManager linkManager;
    private Context context;
    /**
     * Handler obtained for the init context; it posts and removes the auth timeout, and login
     * passes it to the session's new reconnect scheduler.
     */
    private Handler handler;
    /**
     * Most recent timeout created by startAuthTimeout; replaced for every login request and never
     * set back to null.
     */
    private AuthTimeoutTask authTimeoutTask;

    public QChatAuthManager() {
    }

    /**
     * 打开当前登录账号的数据库
     */
    public synchronized void autoLogin() {
        // Only opens the local database for the stored account; no request is sent. Returns
        // quietly when no login parameters are stored.
        QChatLoginParam param = QChatSession.getInstance().getLoginParam();
        if (param == null) {
            return;
        }
        openDatabase(param.getAccount());
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        QChatDatabaseManager.getInstance().close();
    }

    /**
     * Reports the logout with the current link info, then sends the request; session status and
     * parameters are left as they are.
     */
    public void logoutQChat() {
        if (linkManager != null) {
            ReportManager.getInstance().onQChatLogout(linkManager.getLinkInfo());
        }
        BaseRequest logout = new QChatLogoutRequest();
        // Each request gets a fresh serial id from QChatSerialGenerator.
        logout.getHeader().setSerialId(QChatSerialGenerator.next());
        QChatLegacyCore.getActiveCore().trySendRequest(logout);
    }

    /**
     * Despite the getter name, this cancels the pending timeout by removing the stored task from
     * the handler, then returns it. onLoginResponse and startAuthTimeout call it for that side
     * effect.
     */
    public AuthTimeoutTask getAuthTimeoutTask() {
        if (authTimeoutTask != null && handler != null) {
            handler.removeCallbacks(authTimeoutTask);
        }
        return authTimeoutTask;
    }

    /**
     * After release, connect returns early and startAuthTimeout posts nothing until init runs
     * again.
     */
    public void release() {
        closeDatabase();
        linkManager = null;
        handler = null;
    }

    public void init(Context context, QChatLinkManager linkManager) {
        this.context = context;
        this.linkManager = linkManager;
        this.handler = HandlerManager.getHandler(context);
    }

    /**
     * Needs stored parameters that report isValid; otherwise it returns without changing status.
     */
    public void resumeLogin() {
        QChatLoginParam param = QChatSession.getInstance().getLoginParam();
        if (param == null || !param.isValid()) {
            return;
        }
        sendLoginRequest(param);
    }

    /**
     * 登录
     */
    public void login(QChatLoginParam param, RequestContext link) {
        // Order matters: markUnlogin puts status at UNLOGIN so connect reports UNLOGIN to
        // CONNECTING. initTask binds a fresh scheduler to this handler. While autoReconnect is
        // true, failure paths end the login via finishLogin instead of consulting the scheduler.
        Logger2.info("login qchat");
        QChatSession.getInstance().setLink(link);
        QChatSession.getInstance().markUnlogin();
        QChatSession.getInstance().initTask(handler);
        QChatSession.getInstance().setAutoReconnect(true);
        QChatSession.getInstance().setLoginParam(param);
        connect(param.getAppKey());
    }

    /**
     * 将错误码存储到复合会话快照参数
     *
     * @param code 请求返回错误码
     * @see QChatSession#setErrorCode(int)
     */
    public void saveErrorCode(int code) {
        QChatSession.getInstance().setErrorCode(code);
        Logger2.info("on save login qchat error code, code=" + code);
    }

    /**
     * 初始化数据库
     *
     * @param account 登录所需账户
     * @see QChatDatabaseManager
     */
    public static void openDatabase(String account) {
        // Three early exits: empty account, database already open, or message cache disabled in
        // the SDK options.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (QChatDatabaseManager.getInstance().isOpen()) {
            return;
        }
        if (!SdkConfig.getOptions().enabledQChatMessageCache) {
            // 则直接返回
            return;
        }
        // The open happens while holding the database manager's monitor, and its result is logged.
        synchronized (QChatDatabaseManager.getInstance()) {
            CoreLog.database("before open database");
            CoreLog.database("open database result = "
                    + QChatDatabaseManager.getInstance().open(SdkConfig.getContext(), account));
        }
    }

    /**
     * 链接断开
     */
    public void onConnectionBroken() {
        // Ignored while session status is INVALID, which holds before markUnlogin and after reset.
        if (!QChatSession.getInstance().isInQChat()) {
            Logger2.info("no need to handle qchat link broken, as not in qchat");
            return;
        }
        // Network state picks the new status: connected gives UNLOGIN, offline gives NET_BROKEN. A
        // trace is recorded only when online and a link address is known.
        boolean network = NetworkUtils.isNetworkConnected(context);
        Logger2.info("on qchat link broken, network connected=" + network);
        // traceTask
        if (network) {
            String linkAddress = QChatLinkClient.getInstance().getLinkAddress();
            if (TextUtils.isEmpty(linkAddress)) {
                Logger2.warn("onConnectionBroken traceTask linkAddress == null");
            } else {
                TraceManager.getInstance().traceConnectionBroken(null,
                        linkAddress,
                        "Default_QChat_Id",
                        new Exception("QChatAuthManager onConnectionBroken"),
                        false);
            }
        }
        StatusCode origin = QChatSession.getInstance().getStatus();
        StatusCode status = network ? StatusCode.UNLOGIN : StatusCode.NET_BROKEN;
        // A break mid-login ends the attempt with code 415 and schedules nothing when the new
        // status calls for relogin and autoReconnect is still set. Example: LOGINING while offline
        // gives NET_BROKEN, which takes this path if NET_BROKEN.shouldReLogin() is true.
        if (origin == StatusCode.CONNECTING || origin == StatusCode.LOGINING) {
            if (status.shouldReLogin() && QChatSession.getInstance().isAutoReconnect()) {
                onLinkDisconnectedLoginFailed(status);
                return;
            }
        }
        // Otherwise 415 is stored, status changes, and the scheduler runs only if QChatLinkHelper
        // accepts 415 for reconnect.
        saveErrorCode(415);
        changeStatus(status);
        if (QChatLinkHelper.shouldReconnect(415)) {
            Logger2.info("need to reconnect qchat link, as link broken");
            ReconnectScheduler task = QChatSession.getInstance().getQChatTask();
            if (task != null) {
                task.schedule();
            } else {
                Logger2.info("unable to reconnect qchat link, as task is not exist!");
            }
        }
    }

    public void connect(String appKey) {
        if (linkManager == null) {
            CoreLog.error("QChatAuthManager", "should call startup before connect");
            return;
        }
        // CONNECTING is set before connecting because onLoginFailed acts only in that state.
        changeStatus(StatusCode.CONNECTING);
        linkManager.connect(appKey);
    }

    /**
     * 向服务器发送登录请求
     *
     * @param param 登录所需参数
     */
    private void sendLoginRequest(QChatLoginParam param) {
        // LOGINING is the state both onLoginResponse and the timeout task require. The timeout is
        // armed after sending, so its delay counts from the send.
        changeStatus(StatusCode.LOGINING);
        QChatLoginRequest loginRequest = new QChatLoginRequest(QChatLinkHelper.buildLoginInfo(param));
        loginRequest.getHeader().setSerialId(QChatSerialGenerator.next());
        QChatLegacyCore.getActiveCore().trySendRequest(loginRequest);
        startAuthTimeout(loginRequest);
    }

    /**
     * 登录返回处理
     *
     * @param response 返回参数
     * @see QChatLoginResponse
     */
    public void onLoginResponse(QChatLoginResponse response) {
        Logger2.info("on login qchat response, resCode=" + response.getResCode());
        StatusCode status = QChatSession.getInstance().getStatus();
        // Responses arriving outside LOGINING, for example after a timeout changed the status, are
        // dropped.
        if (status == null || status != StatusCode.LOGINING) {
            return;
        }
        // Cancels the pending auth timeout so it cannot fire after this response.
        getAuthTimeoutTask();
        // need cancel reconnect task
        if (response.isSuccess()) {
            QChatLegacyCore.getLoginNotifier().onLoginSuccess();
            QChatSession.getInstance().setAutoReconnect(false);
            QChatSession.getInstance().cancelTask();
            autoLogin();
            QChatSyncManager.getInstance().onLoginSuccess();
        }
        // Status comes from the result code for success and failure alike. The enter result is
        // notified before the status change.
        status = StatusCode.statusOfResCode(response.getResCode());
        notifyLoginResult(response.getResCode(), status, response);
        changeStatus(status);
        // While autoReconnect still holds, the attempt is finished through the notifier; otherwise
        // the scheduler decides based on the code.
        if (QChatSession.getInstance().isAutoReconnect()) {
            QChatLegacyCore.getLoginNotifier().finishLogin();
        } else {
            reconnectIfNeeded(response.getResCode());
        }
    }

    /**
     * 登录失败处理
     *
     * @param resCode 返回码
     */
    public void onLoginFailed(int resCode) {
        if (resCode == 408) {
            Logger2.info("on login qchat failed, as get ip address timeout 408");
        } else {
            Logger2.info("on login qchat failed, as get ip address failed, resCode=" + resCode);
        }
        StatusCode status = QChatSession.getInstance().getStatus();
        // Only failures during CONNECTING are handled, and each one moves the status to UNLOGIN.
        if (status != StatusCode.CONNECTING) {
            return;
        }
        status = StatusCode.UNLOGIN;
        notifyLoginResult(resCode, status, null);
        changeStatus(status);
        if (QChatSession.getInstance().isAutoReconnect()) {
            QChatLegacyCore.getLoginNotifier().finishLogin();
        } else {
            reconnectIfNeeded(resCode);
        }
    }

    /**
     * 通知登录结果
     *
     * @param resCode 登录返回码
     * @param status  状态
     * @param result  登录结果
     */
    private void notifyLoginResult(int resCode, StatusCode status, QChatLoginResponse result) {
        saveErrorCode(resCode);
        QChatLegacyCore.getLoginNotifier().onEnterResult(resCode, status, result);
    }

    /**
     * 改变登录状态
     *
     * @param status 状态
     */
    private boolean changeStatus(StatusCode status) {
        // Returns false and notifies nobody when the status is unchanged, so listeners see each
        // transition once. origin comes from getStatus, which mirrors the IM status when bound.
        StatusCode origin = QChatSession.getInstance().getStatus();
        if (origin != null && origin == status) {
            return false;
        }
        Logger2.info("qchat  status changed to " + status);
        QChatSession.getInstance().setStatus(status);
        QChatLegacyCore.getLoginNotifier().onStatusChanged(origin, status);
        return true;
    }

    /**
     * Schedules a reconnect only when the network came up, the SDK reports being logged in, and
     * code 415 qualifies. A missing scheduler is silently ignored.
     */
    public void onNetworkAvailable(boolean networkConnected) {
        if (!networkConnected) {
            return;
        }
        if (!SdkStatus.isLoggedIn()) {
            return;
        }
        if (!QChatLinkHelper.shouldReconnect(415)) {
            return;
        }
        ReconnectScheduler task = QChatSession.getInstance().getQChatTask();
        if (task != null) {
            task.schedule();
        }
    }

    /**
     * 请求超时
     */
    public static class AuthTimeoutTask extends LinkTimeouts.TimeoutRunnable {

        /**
         * Its header is used to build the 408 error event.
         */
        private QChatLoginRequest loginRequest;

        public AuthTimeoutTask(QChatLoginRequest loginRequest) {
            this.loginRequest = loginRequest;
        }

        @Override
        public void run() {
            String linkAddress = QChatLinkClient.getInstance().getLinkAddress();
            if (TextUtils.isEmpty(linkAddress)) {
                Logger2.warn("AuthTimeoutRunnable traceTask linkAddress == null");
            } else {
                TraceManager.getInstance().traceAuthTimeout(
                        linkAddress,
                        "Default_QChat_Id");
            }
            // The trace is recorded even if login already ended. The error dispatch and
            // onLoginTimeout run only while status is still LOGINING.
            if (QChatSession.getInstance().getStatus() != StatusCode.LOGINING) {
                return;
            }
            Logger2.info("qchat login request timeout");
            // Error event built from the login request's header with code 408, then dispatched
            // through the active core.
            BaseEvent.ErrorEvent result = BaseEvent.ErrorEvent.create(loginRequest.getHeader(), 408);
            QChatLegacyCore.getActiveCore().dispatch(result);
            QChatLinkClient.getInstance().onLoginTimeout();
        }
    }

    /**
     * Any pending timeout is removed before being replaced, so this manager keeps at most one
     * posted. start() runs before the post, which uses getTimeout as the delay.
     */
    private void startAuthTimeout(QChatLoginRequest loginRequest) {
        getAuthTimeoutTask();
        authTimeoutTask = new AuthTimeoutTask(loginRequest);
        Logger2.info("send login qchat request, set timeout=" + authTimeoutTask.getTimeout());
        authTimeoutTask.start();
        if (handler != null) {
            handler.postDelayed(authTimeoutTask, authTimeoutTask.getTimeout());
        }
    }

    /**
     * 当自动登录失败时进行重连
     *
     * @param resCode 登录结果
     * @see QChatSession#getQChatTask()
     */
    private void reconnectIfNeeded(int resCode) {
        // Returns while autoReconnect is set. Codes that don't qualify cancel the scheduler;
        // others schedule it, and a false result is only logged.
        if (QChatSession.getInstance().isAutoReconnect()) {
            return;
        }
        boolean shouldReconnect = QChatLinkHelper.shouldReconnect(resCode);
        Logger2.info("check and reconnect, resCode=" + resCode + ", needReconnect=" + shouldReconnect);
        ReconnectScheduler scheduler = QChatSession.getInstance().getQChatTask();
        if (scheduler == null) {
            Logger2.info("unable to check and reconnect! as task is not exist!");
            return;
        }
        if (!shouldReconnect) {
            scheduler.cancel();
            Logger2.info("cancel qchat auto reconnect, as resCode=" + resCode);
            return;
        }
        boolean result = scheduler.schedule();
        if (!result) {
            Logger2.info("qchat reconnect failed");
        }
    }

    /**
     * Ends the attempt with code 415 and finishLogin, leaving the scheduler untouched.
     */
    private void onLinkDisconnectedLoginFailed(StatusCode status) {
        Logger2.info("on login qchat failed, as link DISCONNECTED");
        notifyLoginResult(415, status, null);
        changeStatus(status);
        QChatLegacyCore.getLoginNotifier().finishLogin();
    }
}
