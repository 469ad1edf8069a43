/*
 * Process-wide holder for QChat login state shared with the auth manager: status, error code,
 * current and backup link, login parameters, reconnect task and scheduler. Reconnects use a
 * reference handshake. armReconnect stores a task only while the given link is current.
 * disarmReconnect clears it only if the task matches, and drops it when link or parameters
 * changed. takeReconnectTask hands it out and clears the link. When QChat is bound to IM, status,
 * app key and account are read from the IM SDK instead of the stored fields.
 */
package com.netease.nimlib.qchat;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.SdkStatus;
import com.netease.nimlib.qchat.core.ReconnectScheduler;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.qchat.param.QChatLoginParam;
import com.netease.nimlib.task.RequestContext;

import java.util.UUID;

/**
 * 圈组复合会话管理<br>
 * 复合会话信息使用单例管理<br>
 * <p>
 * 该类用于保存登录参数、登录调用、重连任务以及当前的登录状态等
 */
public class QChatSession {

    /**
     * Holder idiom: the instance is created on first getInstance through class initialisation,
     * which the JVM runs once.
     */
    public static class Holder {
        public static final QChatSession INSTANCE = new QChatSession();
    }

    /**
     * Only stored and returned here; reset clears it.
     */
    private Runnable afterLoginTask;

    public static QChatSession getInstance() {
        return Holder.INSTANCE;
    }

    // 复合会话登录状态
    private StatusCode status = StatusCode.INVALID;
    // 登录错误码
    private int errorCode;
    /**
     * Compared by reference in armReconnect and disarmReconnect. Cleared by reset, clearLink and
     * takeReconnectTask.
     */
    private volatile RequestContext link;
    /**
     * Kept across reset; only setBackupLink changes it.
     */
    private RequestContext backupLink;
    // 登录请求的所有参数
    private volatile QChatLoginParam loginParam;
    // 自动重连登录任务
    private volatile Runnable reconnectTask;
    /**
     * True from login until a successful response. While set, failure handlers finish the login
     * instead of rescheduling.
     */
    private boolean autoReconnect;
    // 自动重连任务
    private ReconnectScheduler qchatTask;
    /**
     * Becomes true in armReconnect. Cleared by takeReconnectTask, markUnlogin, reset, and by
     * disarmReconnect when the link or parameters changed.
     */
    private volatile boolean reconnecting;
    private String sessionId;

    /**
     * Lazily creates a random UUID. Because reset clears it, each new session gets a new id.
     */
    public String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    /**
     * 复合会话登录前和登出状态调用。将当前复合会话快照参数（登录调用，已保存参数，已保存状态）还原成初始状态
     */
    public synchronized void reset() {
        // The scheduler is reset and then dropped, so initTask must run before it can be used
        // again. backupLink and reconnectTask keep their values.
        status = StatusCode.INVALID;
        errorCode = 0;
        link = null;
        loginParam = null;
        afterLoginTask = null;
        autoReconnect = false;
        reconnecting = false;
        sessionId = null;
        if (qchatTask != null) {
            qchatTask.reset();
            qchatTask = null;
        }
    }

    /**
     * 是否登录
     *
     * @return true 是 false 否
     */
    public boolean isInQChat() {
        // Reads the field rather than getStatus, so IM binding does not affect it. INVALID holds
        // only initially and after reset.
        return status != StatusCode.INVALID;
    }

    public void markUnlogin() {
        status = StatusCode.UNLOGIN;
        // Error code returns to 200 alongside the UNLOGIN status.
        errorCode = 200;
        reconnecting = false;
    }

    /**
     * 获取当前复合会话登录状态
     *
     * @return 登录状态值
     * @see StatusCode
     */
    public StatusCode getStatus() {
        // When bound to IM, this returns the SDK status, so values written by setStatus are not
        // visible here.
        if (SdkConfig.isQChatBoundToIm()) {
            return SdkStatus.getStatus();
        }
        return status;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    public synchronized void clearLink() {
        link = null;
    }

    /**
     * 获取当前登录上下文{@link LoginContext}
     */
    public LoginContext getLoginContext() {
        // Each volatile field is read once into a local. The result is null without a link, while
        // the parameters inside it may be null.
        RequestContext temp = link;
        if (temp == null) {
            return null;
        }
        QChatLoginParam tempParam = loginParam;
        return new LoginContext(temp, tempParam);
    }

    /**
     * 存储登录所需所有参数以供使用
     *
     * @see QChatLoginParam
     */
    public static class LoginContext {
        final RequestContext link;
        final QChatLoginParam loginParam;

        public LoginContext(RequestContext linkRef, QChatLoginParam param) {
            link = linkRef;
            loginParam = param;
        }
    }

    public Runnable getReconnectTask() {
        return reconnectTask;
    }

    /**
     * 获取重连任务（{@link Runnable}）并清除任务
     *
     * @see Runnable
     */
    public synchronized Runnable takeReconnectTask() {
        Runnable r = reconnectTask;
        reconnectTask = null;
        // Also clears the link, so a later armReconnect against the old link returns false.
        link = null;
        reconnecting = false;
        return r;
    }

    /**
     * 获取备份链接
     *
     * @see RequestContext
     */
    public RequestContext getBackupLink() {
        return backupLink;
    }

    public QChatLoginParam getLoginParam() {
        return loginParam;
    }

    /**
     * 获取登录参数的 appkey
     *
     * @return AppKey
     * @see QChatLoginParam
     */
    public String getAppKey() {
        // With no parameters this returns null, whereas getAccount returns an empty string.
        if (SdkConfig.isQChatBoundToIm()) {
            return SdkConfig.getAppKey();
        }
        QChatLoginParam param = loginParam;
        if (param == null) {
            return null;
        }
        return param.getAppKey();
    }

    /**
     * 获取登录参数中的 account
     *
     * @return 登录参数的 account 值
     * @see QChatLoginParam
     */
    public String getAccount() {
        if (SdkConfig.isQChatBoundToIm()) {
            return AppConfig.getAccount();
        }
        QChatLoginParam param = loginParam;
        if (param == null) {
            return "";
        }
        return param.getAccount();
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * 获取自动登录任务
     *
     * @see ReconnectScheduler
     */
    public ReconnectScheduler getQChatTask() {
        return qchatTask;
    }

    /**
     * 重置自动登录任务
     *
     * @see #getQChatTask()
     */
    public void cancelTask() {
        // Reset keeps the scheduler object for later scheduling, whereas reset() of the session
        // drops it.
        ReconnectScheduler task = qchatTask;
        if (task != null) {
            task.reset();
        }
    }

    /**
     * 暂停自动登录任务
     *
     * @see #getQChatTask()
     * @see ReconnectScheduler#cancel()
     */
    public void pauseTask() {
        // Calls cancel rather than reset on the scheduler.
        ReconnectScheduler task = qchatTask;
        if (task != null) {
            task.cancel();
        }
    }

    public Runnable getAfterLoginTask() {
        return afterLoginTask;
    }

    public void setStatus(StatusCode status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized void setLink(RequestContext link) {
        this.link = link;
    }

    public void setBackupLink(RequestContext link) {
        this.backupLink = link;
    }

    public synchronized boolean armReconnect(RequestContext expectLink, Runnable r) {
        // A null link, or any link other than the current one by reference, refuses the task.
        if (expectLink == null || link != expectLink) {
            return false;
        }
        reconnectTask = r;
        reconnecting = true;
        return true;
    }

    public synchronized boolean disarmReconnect(Runnable expectTask, RequestContext expectLink, QChatLoginParam expectParam) {
        // A different task leaves all state alone. If a non-null link or parameter differs from
        // what is expected, the task is dropped, reconnecting cleared and false returned.
        // Otherwise only the task is cleared and reconnecting stays true.
        if (reconnectTask != expectTask) {
            return false;
        }
        if ((link != null && link != expectLink) || (loginParam != null && loginParam != expectParam)) {
            reconnectTask = null;
            reconnecting = false;
            return false;
        }
        reconnectTask = null;
        return true;
    }

    public void setLoginParam(QChatLoginParam loginParam) {
        this.loginParam = loginParam;
    }

    /**
     * 设置是否自动登录
     */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    /**
     * 初始化遍历自动重连登录任务
     *
     * @see ReconnectScheduler
     */
    public void initTask(Handler handler) {
        // Resets the old scheduler before replacing it with one bound to the given handler.
        cancelTask();
        qchatTask = new ReconnectScheduler(handler);
    }

    /**
     * 存储登录后要执行的任务
     */
    public void setAfterLoginTask(Runnable afterLoginTask) {
        this.afterLoginTask = afterLoginTask;
    }
}
