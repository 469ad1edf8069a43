/*
 * Runs the login flow for one chatroom instance on top of the shared V2LoginStateMachine and adds
 * the chatroom-specific steps. A RoomLinkLbs is created from the login info when the first login
 * request is processed. checkLoginAllowed then picks a link address from it, either directly,
 * after an asynchronous room-token request, or from the provider and then the default list, and
 * passes the address through doConnectAfterGetLink and doConnect to connectLink on the inherited
 * connection. The state-entry hooks turn transitions into chatroom status notifications and
 * reporter events, and they settle the caller's success or failure callbacks through
 * callbackSuccess or callbackFailure. reset sets the volatile closing flag that every later step
 * checks, and it shares a lock with connectLink so that whichever finishes last closes the
 * connection.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeoutException;

import com.netease.nimlib.apm.ApmManager;
import com.netease.nimlib.avsignalling.handler.HandlerUtils;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.chatroom.ChatroomSerial;
import com.netease.nimlib.chatroom.RoomLinkManager;
import com.netease.nimlib.chatroom.request.ChatroomEnterRequest;
import com.netease.nimlib.chatroom.request.ChatroomLogoutRequest;
import com.netease.nimlib.chatroom.response.ChatroomKickOutNotify;
import com.netease.nimlib.chatroom.response.ChatroomLoginResponse;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.monitor.MonitorNotifier;
import com.netease.nimlib.net.trace.NetTraceManager;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.ChatroomLoginReporter;
import com.netease.nimlib.report.ReportHelper;
import com.netease.nimlib.report.event.LinkEvent;
import com.netease.nimlib.report.model.ReportErrorType;
import com.netease.nimlib.report.model.ReportResult;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomKickedReason;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomLoginOption;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;
import com.netease.nimlib.util.LinkStats;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.v2.chatroom.ChatroomInstance;
import com.netease.nimlib.v2.chatroom.cache.ChatroomCache;
import com.netease.nimlib.v2.chatroom.model.ChatroomEnterResultImpl;
import com.netease.nimlib.v2.chatroom.model.ChatroomKickedInfoImpl;
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotifier;
import com.netease.nimlib.v2.error.NIMErrorImpl;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.ReconnectNetworkKeeper;
import com.netease.nimlib.v2.dns.TimeoutChecker;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.state.ConnectingState;
import com.netease.nimlib.v2.network.login.state.LoggedInState;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;
import com.netease.nimlib.v2.network.login.state.LoggingInState;
import com.netease.nimlib.v2.network.login.state.LoginState;
import com.netease.nimlib.v2.network.login.state.WaitingToReconnectState;

import util.BuilderUtil;

/**
 * Retry is reported as disabled, and the maximum retry count follows the number of known room
 * links. Failures produced while preparing the login come back as locally built enter responses.
 */
public class ChatroomLoginStateMachine extends V2LoginStateMachine {

    /**
     * Owner of this machine. It sends the logout and enter requests, receives synthetic failure
     * responses, and supplies the instance id that keys every notification and cache entry.
     */
    private final ChatroomInstance chatroom;

    /**
     * Stays null until preprocessLoginEvent processes a request while login info exists, and
     * nothing in this class clears it. Most methods read it into a local first and then use only
     * that copy.
     */
    private RoomLinkLbs roomLinkLbs;

    /**
     * Guards reads of the inherited connection field and updates of inFlightConnectCount.
     * checkLoginAllowed is synchronized on the instance, which is a different monitor.
     */
    private final Object lock = new Object();
    /**
     * Volatile so that checks made outside the lock see reset's write at once. It starts false,
     * only reset sets it to true, and nothing here sets it back.
     */
    private volatile boolean closing = false;
    /**
     * Number of connectLink calls currently inside connection.connect. It is raised and lowered
     * only under lock, and reset logs it.
     */
    private int inFlightConnectCount = 0;

    /**
     * Set when the machine enters the logged-in state with a chatroom response. resetLoginState
     * clears it whenever the reset is not for a logged-in state.
     */
    private ChatroomLoginResponse loginResponse;

    public ChatroomLoginStateMachine(Context context, ChatroomInstance chatroom, V2LoginStateMachine.LoginStateListener<ChatroomLoginInfo> listener) {
        super(context, listener);
        this.chatroom = chatroom;
    }

    @Override
    public boolean isRetryEnabled() {
        return false;
    }


    public int getRetryIntervalSeconds() {
        return -1;
    }

    @Override
    public void reset() {
        // Set before anything else so that token callbacks, link fetches and connect attempts that
        // run from now on return early.
        closing = true;
        NetworkConfig nc;
        int count;
        // Takes the connection and the in-flight count under the lock, then calls super.reset and
        // closes the connection outside it, so the lock is never held across those calls.
        synchronized (lock) {
            nc = connection;
            count = inFlightConnectCount;
        }
        super.reset();
        if (nc != null) {
            // A connect still running at this point sees closing in connectLink's finally block
            // and closes its connection as well, so both orders of reset and connect end with the
            // connection closed.
            nc.closeConnection();
        }
        BuilderUtil.logInt(count, "shutdown, inFlightConnectCount=", "V2ChatroomLoginStateMachine");
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            roomLinkLbs.shutdown();
        }
    }

    /**
     * Runs only when login info exists. It drops this instance's cache entry and then sends a
     * logout request stamped with the next chatroom serial id.
     */
    @Override
    public void onReset() {
        if (getLoginInfo() == null) {
            Logger2.d("V2ChatroomLoginStateMachine", "doLogout skip, loginInfo is null");
            return;
        }
        ChatroomCache.getInstance().remove(chatroom.getInstanceId());

        BaseRequest request = new ChatroomLogoutRequest();
        request.getHeader().setSerialId(ChatroomSerial.next());
        chatroom.send(request);
    }

    @Override
    public Object getLoginExtra() {
        return chatroom;
    }

    public ChatroomLoginResponse getLoginResponse() {
        return loginResponse;
    }

    /**
     * Allows every default link plus all but one cached link. For example, 3 default links and 2
     * cached links give 3 + (2 - 1) = 4, and 0 cached links give 2. Without a RoomLinkLbs the
     * parent's count applies.
     */
    @Override
    public int getMaxRetryCount() {
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            int roomLinkRetryDelta = roomLinkLbs.getCachedLinkCount() - 1;
            return this.roomLinkLbs.getDefaultLinkCount() + roomLinkRetryDelta;
        }
        return super.getMaxRetryCount();
    }

    /**
     * Fallback source of links, used only after getLinkFromProvider has returned false. It returns
     * false while closing or when no RoomLinkLbs exists, and logs the outcome either way.
     */
    private boolean getLinkFromDefault() {
        if (closing) {
            Logger2.d("V2ChatroomLoginStateMachine", "getLinkFromDefault ignored because state machine is closing");
            return false;
        }

        boolean result = false;
        String reason = "";
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            result = roomLinkLbs.fetchLinksFromDefault();
        } else {
            reason = "no default roomLink";
        }
        Logger2.d("V2ChatroomLoginStateMachine", "getLinkFromDefault " + result + " " + reason);
        return result;
    }

    private NetworkConfig getConnection() {
        synchronized (lock) {
            return connection;
        }
    }

    /**
     * Asks the RoomLinkLbs for links from the provider and brackets the call with reporter
     * beginGetLink and endGetLink for the room. The end event carries SUCCESS or CALLBACK_FAILED
     * and the USER trigger. Returns false without reporting while closing.
     */
    private boolean getLinkFromProvider(ChatroomLoginInfo loginInfo) {
        if (closing) {
            Logger2.d("V2ChatroomLoginStateMachine", "getLinkFromProvider ignored because state machine is closing");
            return false;
        }

        ChatroomLoginReporter.getInstance().beginGetLink(loginInfo.getRoomId());

        boolean result = false;
        String reason = "";
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            result = roomLinkLbs.fetchLinksFromProvider();
        } else {
            reason = "no roomLinkLbs";
        }
        ChatroomLoginReporter.getInstance().endGetLink(loginInfo.getRoomId(),
                (result ? V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS : V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED).getCode(),
                LinkEvent.Trigger.USER,
                reason);
        Logger2.d("V2ChatroomLoginStateMachine", "getLinkFromProvider " + result + " " + reason);
        return result;
    }

    /**
     * These overrides cast the generic LoginConfig to ChatroomLoginInfo, so any other config type
     * fails with a ClassCastException.
     */
    @Override
    public void onLoginEvent(LoginConfig loginConfig) {
        loginOnEvent((ChatroomLoginInfo) loginConfig);
    }

    @Override
    public void handleOfflineLogin(LoginConfig loginConfig) {
        resetLoginPending((ChatroomLoginInfo) loginConfig);
    }

    @Override
    public void onLoginInfoPrepared(LoginConfig loginConfig, boolean isReLogin) {
        buildLoginRequest((ChatroomLoginInfo) loginConfig, isReLogin);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleLoggedInLogin(LoggedInState preprocess, LoginConfig loginConfig) {
        return onLoginCalledWhenLoggedIn(preprocess, (ChatroomLoginInfo) loginConfig);
    }

    /**
     * Each connection created for this machine is a ChatroomNetworkKeeper that reports to the
     * given listener.
     */
    @Override
    public ReconnectNetworkKeeper createConnection(ReconnectNetworkKeeper.Listener loginListener) {
        return new ChatroomNetworkKeeper(loginListener);
    }

    @Override
    public void onStateTransition(LoginState oldState, LoginState newState, LoginEvent event) {
        ApmManager.getInstance().onLoginStateChanged();
    }

    public void loginOnEvent(ChatroomLoginInfo loginInfo) {
        doLogin(loginInfo, true, false, false);
    }

    /**
     * Handles a login call made while already logged in. It returns false when the stored response
     * is not a chatroom login response. Otherwise it posts the stored enter result to the new
     * call's success callback, if one is set, and returns true whether or not a callback was
     * present.
     */
    public boolean onLoginCalledWhenLoggedIn(LoggedInState<ChatroomLoginInfo> preprocess, ChatroomLoginInfo loginInfo) {
        Logger2.d("V2ChatroomLoginStateMachine", "preprocessLoginEvent V2LoginStateLoggedIn: " + getLoginInfo() + " " + loginInfo);
        if (!(preprocess.getResponse() instanceof ChatroomLoginResponse)) {
            Logger2.e("V2ChatroomLoginStateMachine", "onLoginCalledWhenLoggedIn but getLoginResponse: " + preprocess.getResponse());
            return false;
        }
        if (loginInfo.getSuccessCallback() != null) {
            // callback success, and do not continue processing
            notifySuccess(loginInfo.getSuccessCallback(), ((ChatroomLoginResponse) preprocess.getResponse()).getEnterResult());
        }
        return true;
    }

    /**
     * The argument is unused; this only clears the inherited loginPending flag.
     */
    public void resetLoginPending(ChatroomLoginInfo loginInfo) {
        loginPending = Boolean.FALSE;
    }

    /**
     * Synchronized like checkLoginAllowed. After any reset that is not for a logged-in state,
     * getLoginResponse returns null.
     */
    @Override
    public synchronized void resetLoginState(boolean logged, boolean connectOrLogin, Integer code) {
        super.resetLoginState(logged, connectOrLogin, code);
        if (!logged) {
            loginResponse = null;
        }
    }

    @Override
    public boolean preprocessLoginEvent(LoginEvent.LoginRequest event) {
        // The parent decides whether the event goes on. The RoomLinkLbs is created only when it
        // does and login info exists, and at most once.
        boolean shouldProcess = super.preprocessLoginEvent(event);

        if (shouldProcess && roomLinkLbs == null) {
            ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
            if (loginInfo == null) {
                Logger2.e("V2ChatroomLoginStateMachine", "preprocessLoginEvent true but loginInfo == null");
            } else {
                roomLinkLbs = new RoomLinkLbs(loginInfo, chatroom.getInstanceId());
            }
        }

        // Only events that are neither retries nor user requests reset the link list. This runs
        // even when shouldProcess is false, and retries and user requests keep the current links.
        if (!event.isRetry() && !event.isUserRequest()) {
            RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
            if (roomLinkLbs != null) {
                roomLinkLbs.resetLinks();
            }
        }

        return shouldProcess;
    }

    /**
     * Logs the request and passes isUserRequest through as needCheckRequestId; the preprocess flag
     * is only logged.
     */
    @Override
    public boolean checkLoginEvent(LoginEvent.LoginRequest event, long currentTs, boolean isReconnect, boolean fromOffline) {
        ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) event.getLoginConfig();
        boolean isAPINewRequest = event.requiresPreprocess();
        boolean isUserRequest = event.isUserRequest();
        HandlerUtils.appendBooleanAndLog(new StringBuilder("login ").append(loginInfo).append(" ").append(isAPINewRequest).append(" "),
                isUserRequest, "V2ChatroomLoginStateMachine");
        return checkLoginAllowed(currentTs, isReconnect, isUserRequest, fromOffline);
    }

    @Override
    public synchronized boolean checkLoginAllowed(long timestamp, boolean isReconnect, boolean needCheckRequestId, boolean fromOffline) {
        // Once reset has started, no new connect attempt begins and the caller gets false.
        if (closing) {
            Logger2.d("V2ChatroomLoginStateMachine", "doConnect ignored because state machine is closing");
            return false;
        }

        final ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
        // Without login info there is no room to connect to. The failure is reported and fed back
        // as a synthetic enter response.
        if (loginInfo == null) {
            Logger2.d("V2ChatroomLoginStateMachine", "doConnect, loginInfo is null: " + timestamp + " " + needCheckRequestId);
            V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE;
            ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "doConnect loginInfo is null");
            sendLoginFailure(code.getCode(), "doConnect, loginInfo is null! " + timestamp + " " + needCheckRequestId);
            return false;
        }

        // Opens a reporter session, as a relogin when the attempt comes from the offline path and
        // as a fresh login otherwise. The returned key is attached to whichever link gets chosen.
        String qKey = fromOffline
                ? ChatroomLoginReporter.getInstance().beginRelogin(loginInfo.getRoomId())
                : ChatroomLoginReporter.getInstance().beginLogin(loginInfo.getRoomId(), loginInfo.getAccountId(), needCheckRequestId);

        // Any existing connection is closed before a new link is tried, so each attempt starts on
        // a fresh connect.
        NetworkConfig c = getConnection();
        if (c != null) {
            // release current connection
            c.closeConnection();
        }

        if (roomLinkLbs != null) {
            // Asks for a link, telling the RoomLinkLbs whether a room token is required. A
            // non-null result skips the token request and the provider lookup.
            final LinkAddress roomLink = roomLinkLbs.pickLinkAddress(loginInfo.shouldRequestRoomToken());
            if (roomLink == null) {
                if (loginInfo.shouldRequestRoomToken()) {
                    // Token path: the method returns true at once and the rest happens in this
                    // callback. On failure it falls back to provider links, then default links,
                    // and pops one. On success it drops the default links and picks again with the
                    // token.
                    roomLinkLbs.requestRoomToken(new RoomLinkManager.RoomTokenCallback() {
                        @Override
                        public void onGetRoomToken(int code) {
                            if (closing) {
                                Logger2.d("V2ChatroomLoginStateMachine", "onGetRoomToken ignored because state machine is closing");
                                return;
                            }
                            try {
                                if (code != V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                                    Logger2.d("V2ChatroomLoginStateMachine", "getLinkFromProvider after: " + code);
                                    if (!getLinkFromProvider(loginInfo)) {
                                        getLinkFromDefault();
                                    }
                                } else {
                                    // This and the null check below read the outer roomLinkLbs
                                    // field, because the callback runs later.
                                    if (roomLinkLbs != null) {
                                        roomLinkLbs.clearDefaultLinks();
                                    }
                                }
                                LinkAddress linkAddress = null;
                                if (roomLinkLbs != null) {
                                    linkAddress = code == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode() ? roomLinkLbs.pickLinkAddress(true) : roomLinkLbs.popLinkAddress();
                                }
                                if (linkAddress != null && !TextUtils.isEmpty(qKey)) {
                                    linkAddress.setQKey(qKey);
                                }
                                doConnectAfterGetLink(code, linkAddress, loginInfo, timestamp, isReconnect, needCheckRequestId);
                            } catch (Throwable t) {
                                Logger2.e("V2ChatroomLoginStateMachine", "onGetRoomToken", t);
                                if (!closing) {
                                    doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(), null, loginInfo, timestamp, isReconnect, needCheckRequestId);
                                }
                            }
                        }
                    }, loginInfo);
                    return true;
                }
                // Synchronous fallback when no link was available and no token is needed: provider
                // first, then default links, then pop one address.
                if (!getLinkFromProvider(loginInfo)) {
                    getLinkFromDefault();
                }
                final LinkAddress linkAddress = roomLinkLbs.popLinkAddress();
                // A missing address maps to CALLBACK_FAILED. doConnectAfterGetLink still runs so
                // the failure reaches the chatroom, and the method returns false.
                int code = linkAddress == null ? V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode() : V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode();
                boolean success = true;
                if (linkAddress == null) {
                    success = false;
                } else if (!TextUtils.isEmpty(qKey)) {
                    linkAddress.setQKey(qKey);
                }
                doConnectAfterGetLink(code, linkAddress, loginInfo, timestamp, isReconnect, needCheckRequestId);
                return success;
            }
            roomLink.setQKey(qKey);
            doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), roomLink, loginInfo, timestamp, isReconnect, needCheckRequestId);
            return true;
        }
        // Without a RoomLinkLbs nothing can be picked, so the attempt fails with INTERNAL and
        // returns false.
        doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(), null, loginInfo, timestamp, isReconnect, needCheckRequestId);
        return false;
    }

    /**
     * A null entry is reported and sent to chatroom.onConnectFailed with the code in the message.
     * When an entry exists, code is ignored and the connect proceeds.
     */
    private void doConnectAfterGetLink(int code, LinkAddress entry, ChatroomLoginInfo loginInfo, long timestamp, boolean isReconnect, boolean needCheckRequestId) {
        if (closing) {
            Logger2.d("V2ChatroomLoginStateMachine", "doConnectAfterGetLink ignored because state machine is closing");
            return;
        }
        if (entry == null) {
            ReportHelper.reportApiEvent("36-2", code, ReportResult.kFailed, ReportErrorType.kApiException, "no linkAddress available");
            chatroom.onConnectFailed(entry, new Throwable(HandlerUtils.concatStringInt(code, "no linkAddress after requestRoomToken: ")));
            return;
        }
        doConnect(loginInfo, entry, timestamp, isReconnect, needCheckRequestId);
    }

    /**
     * Starts the reporter's connect phase and the link stats timer before connecting. The
     * timestamp goes on a new LinkAddress built from entry, not on entry itself.
     */
    public void doConnect(ChatroomLoginInfo loginInfo, LinkAddress entry, long timestamp, boolean isReconnect, boolean needCheckRequestId) {
        if (closing) {
            Logger2.d("V2ChatroomLoginStateMachine", "doConnect ignored because state machine is closing");
            return;
        }
        Logger2.d("V2ChatroomLoginStateMachine", "doConnect server " + entry + " " + retryCount + " " + timestamp + " " + isReconnect + " " + needCheckRequestId);
        ChatroomLoginReporter.getInstance().beginConnect(loginInfo.getRoomId(), entry.toString());
        LinkStats.markConnectStart();
        LinkAddress clone = new LinkAddress(entry);
        clone.setTimestamp(timestamp);
        connectLink(clone);
    }

    /**
     * The in-flight count rises under the lock before connecting, and connect itself runs outside
     * the lock, so reset never waits on a slow connect.
     */
    private void connectLink(LinkAddress entry) {
        NetworkConfig connection;
        synchronized (lock) {
            if (closing) {
                Logger2.d("V2ChatroomLoginStateMachine", "connect ignored because state machine is closing");
                return;
            }
            connection = this.connection;
            // Nothing is counted when no connection exists or reset has begun.
            if (connection == null) {
                Logger2.e("V2ChatroomLoginStateMachine", "connect ignored because linkClient is null");
                return;
            }
            // inc in-flight count inside the lock
            inFlightConnectCount++;
        }
        try {
            connection.connect(entry);
        } finally {
            boolean mustShutdown;
            // dec in-flight count inside the lock
            synchronized (lock) {
                inFlightConnectCount--;
                mustShutdown = closing;
            }
            if (mustShutdown) {
                connection.closeConnection();
            }
        }
    }

    @Override
    public void onEnterConnectingState(
            LoginState oldState,
            LoginEvent event,
            ConnectingState toState
    ) {
        // Calls the parent first, then tells listeners the room is connecting.
        super.onEnterConnectingState(oldState, event, toState);
        ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_CONNECTING, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEnterLoggingInState(
            LoginState oldState,
            LoginEvent event,
            LoggingInState toState
    ) {
        // The link is up and the enter request is next, so listeners get CONNECTED followed by
        // ENTERING, in that order.
        super.onEnterLoggingInState(oldState, event, toState);
        ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_CONNECTED, null);
        ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_ENTERING, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEnterLoggedInState(LoginState oldState, LoginEvent event, LoggedInState toState) {
        super.onEnterLoggedInState(oldState, event, toState);
        // The chatroom steps run only for a chatroom login response, while the link-ready flag
        // below is set in every case.
        if (toState.getResponse() instanceof ChatroomLoginResponse) {
            final ChatroomLoginResponse response = (ChatroomLoginResponse) toState.getResponse();
            loginResponse = response;
            final ChatroomEnterResultImpl enterResult = response.getEnterResult();
            // A relogin notice goes out only when this login came from a retry and is not the
            // first login. The first successful enter gets just the ENTERED status.
            if (toState.isFromRetry() && !toState.isFirstLogin()) {
                ChatroomNotifier.notifyRelogin(chatroom.getInstanceId());
            }
            ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_ENTERED, null);
            ChatroomLoginReporter.getInstance().reportLink(
                    enterResult.getChatroom().getRoomId(),
                    V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(),
                    toState.getLinkAddress(),
                    "",
                    true
            );
            ChatroomLoginReporter.getInstance().endLogin(enterResult.getChatroom().getRoomId(), V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());
            PushPacket pushPacket = response.getRoomPacket();
            // The cache is refreshed only when the response carries a room packet. callbackSuccess
            // comes last, after status and reports.
            if (pushPacket != null) {
                ChatroomCache.getInstance().update(chatroom, pushPacket);
            }
            callbackSuccess(enterResult);
        }

        MonitorNotifier.setLinkReady(true);
    }

    @Override
    public void onEnterLoggedOutState(LoginState oldState, LoginEvent event, LoggedOutState toState) {
        super.onEnterLoggedOutState(oldState, event, toState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onEnterWaitingToReconnectState(LoginState oldState, LoginEvent event, WaitingToReconnectState toState) {
        super.onEnterWaitingToReconnectState(oldState, event, toState);
        ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_WAITING, null);
    }

    @Override
    public void onEnterLoggedOutByKickOut(LogoutEvent.KickOut event) {
        super.onEnterLoggedOutByKickOut(event);
        // Kicked and EXITED are sent only when the notify is a chatroom kick-out. The numeric
        // reason maps through typeOfValue, and the extension is passed along unchanged.
        if (event.getNotify() instanceof ChatroomKickOutNotify) {
            ChatroomKickOutNotify kickOut = (ChatroomKickOutNotify) event.getNotify();
            V2NIMChatroomKickedReason reason = V2NIMChatroomKickedReason.typeOfValue(kickOut.getReason());
            ChatroomNotifier.notifyKicked(chatroom.getInstanceId(), new ChatroomKickedInfoImpl(reason, kickOut.getExtension()));
            ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED, null);
        }
    }

    @Override
    public void connect(LoggedOutState toState) {
        // A login still pending from the API is failed with CANCELLED before the parent starts
        // connecting.
        if (isLoggingInByAPI()) {
            callbackFailure(new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode()));
        }
        super.connect(toState);
    }

    /**
     * An enter request with null properties exists only to supply a header. The error code goes
     * into that header, which is wrapped in a chatroom login response and handed to
     * chatroom.handleResponse.
     */
    private void sendLoginFailure(int code, String desc) {
        BaseRequest request = new ChatroomEnterRequest(null, null);
        request.setLoginRequest(true);
        PacketHeader header = request.getHeader();
        header.setResCode(code);
        ChatroomLoginResponse response = new ChatroomLoginResponse();
        response.setHeader(header);
        Logger2.e("V2ChatroomLoginStateMachine", "code: " + code + " desc: " + desc);
        chatroom.handleResponse(response);
    }

    @Override
    public void onEnterLoggedOutByLoginFailed(LoggedOutState toState, LogoutEvent.LoginFailed event) {
        super.onEnterLoggedOutByLoginFailed(toState, event);
        // Reports the failed link with the event's result code and text, provided login info still
        // exists.
        ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
        if (loginInfo != null) {
            ChatroomLoginReporter.getInstance().reportLink(
                    loginInfo.getRoomId(),
                    event.getResult().getCode(),
                    currentLink(),
                    event.toString(),
                    true
            );
        }
    }

    @Override
    public void onEnterLoggedOutByDisconnect(
            LoginState oldState,
            LoggedOutState toState,
            LogoutEvent.Disconnect event
    ) {
        super.onEnterLoggedOutByDisconnect(oldState, toState, event);
        // The disconnect cause maps to an error through toErrorInfo, and that error, possibly
        // null, goes with the DISCONNECTED status.
        NIMErrorImpl info = toErrorInfo(oldState, event.getReason());
        ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_DISCONNECTED, info);
        ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
        if (loginInfo != null) {
            String roomId = loginInfo.getRoomId();
            LoggedOutState.Reason cause = event.getReason();
            // When the cause maps to no error, the link report uses DISCONNECTED and the text "can
            // not get error". Both branches append the underlying cause when there is one.
            if (info != null) {
                ChatroomLoginReporter.getInstance().reportLink(
                        roomId,
                        info.getCode(),
                        currentLink(),
                        appendCause(info.toString(), cause),
                        true
                );
            } else {
                ChatroomLoginReporter.getInstance().reportLink(
                        roomId,
                        V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                        currentLink(),
                        appendCause("can not get error", cause),
                        true
                );
            }
            // Network traces are recorded only while the device reports a connected network and a
            // cause exists.
            boolean connected = NetworkUtils.isNetworkConnected(context);
            BuilderUtil.logFlag("on connection broken, network connected ", "V2ChatroomLoginStateMachine", connected);
            if (connected) {
                Logger2.d("V2ChatroomLoginStateMachine", "on connection broken, reason " + cause);
                // A cause other than a TimeoutException is traced as a connect exception; the
                // connecting flag is true when the previous state was logged in. A
                // TimeoutException is traced as a protocol timeout.
                if (cause != null && !(cause.getCause() instanceof TimeoutException)) {
                    boolean connecting = oldState instanceof LoggedInState;
                    NetTraceManager.getInstance().traceConnectException(
                            currentLink(),
                            currentLink() != null ? currentLink().getAddress() : "",
                            roomId,
                            cause.getCause(),
                            connecting
                    );
                } else if (cause != null) {
                    NetTraceManager.getInstance().traceProtocolTimeout(currentLink() != null ? currentLink().getAddress() : "", roomId);
                }
            }
        }
    }

    /**
     * Null when there is no connection. Otherwise it is the connection's current link address,
     * which is used in reports and traces.
     */
    private LinkAddress currentLink() {
        NetworkConfig c = getConnection();
        return c == null ? null : c.getLinkAddress();
    }

    /**
     * Returns error unchanged when there is no cause or no underlying throwable. Otherwise it
     * builds the text from error, the ", cause=" label and the throwable.
     */
    private String appendCause(String error, LoggedOutState.Reason cause) {
        return cause == null || cause.getCause() == null ? error : HandlerUtils.newBuilderWithStrings(error, ", cause=", "").append(cause.getCause()).toString();
    }

    @Override
    public void onEnterLoggedOutByLoginFailedToGiveUp(LoggedOutState toState, LogoutEvent.LoginFailed event, boolean disconnected, boolean isUserRequest) {
        // After the parent runs, a drop from a live link gives a DISCONNECTED status. A failed
        // enter gives an enter error followed by EXITED, and both carry the result code.
        super.onEnterLoggedOutByLoginFailedToGiveUp(toState, event, disconnected, isUserRequest);
        NIMErrorImpl error = new NIMErrorImpl(event.getResult().getCode());
        if (disconnected) {
            ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_DISCONNECTED, error);
        } else {
            ChatroomNotifier.notifyEnterError(chatroom.getInstanceId(), error);
            ChatroomNotifier.notifyStatus(chatroom.getInstanceId(), V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED, error);
        }
        // The caller's failure callback and the reporter's endLogin both get the same result code.
        callbackFailure(new NIMErrorImpl(event.getResult().getCode()));
        ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
        if (loginInfo != null) {
            ChatroomLoginReporter.getInstance().endLogin(loginInfo.getRoomId(), event.getResult().getCode());
        }
    }

    @Override
    public void onLoggedOut(LoggedOutState toState, LogoutEvent.LoginFailed event, int code, boolean giveUp) {
        // giveUp goes straight to the give-up path with disconnected set to true and isUserRequest
        // set to false.
        BuilderUtil.logFlag("onEnterLoggedOutByLoginFailedTo399 ", "V2ChatroomLoginStateMachine", giveUp);
        if (giveUp) {
            onEnterLoggedOutByLoginFailedToGiveUp(toState, event, true, false);
            return;
        }
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            // Otherwise the current link is marked failed before the retry handling runs, which is
            // told that no retry will follow.
            roomLinkLbs.markLinkFailed();
        }
        onEnterLoggedOutByLoginFailedToRetry(event, false);
    }

    @Override
    public void onEnterLoggedOutByLoginFailedToRetry(LogoutEvent.LoginFailed event, boolean willRetry) {
        super.onEnterLoggedOutByLoginFailedToRetry(event, willRetry);
        // The reporter session is closed only when no retry will follow. A pending retry keeps the
        // same session open.
        if (!willRetry) {
            ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
            if (loginInfo != null) {
                ChatroomLoginReporter.getInstance().endLogin(loginInfo.getRoomId(), event.getResult().getCode());
            }
        }
    }

    @Override
    public void onEnterLoggedOutByDisconnectToGiveUp(
            LoginState oldState,
            LoggedOutState lastLoggedOutState,
            LoggedOutState.Reason cause,
            boolean willContinueReconnecting,
            boolean isCurrentUserRequest,
            boolean logged
    ) {
        // The failure callback gets the mapped error, or DISCONNECTED when the cause maps to none.
        super.onEnterLoggedOutByDisconnectToGiveUp(oldState, lastLoggedOutState, cause, willContinueReconnecting, isCurrentUserRequest, logged);
        NIMErrorImpl info = toErrorInfo(oldState, cause);

        callbackFailure(info != null ? info : new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode()));
        ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
        if (loginInfo != null) {
            // A cause that maps to no error is reported as DISCONNECTED, and callbackFailure then
            // receives DISCONNECTED too.
            ChatroomLoginReporter.getInstance().endLogin(loginInfo.getRoomId(), info == null ? V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode() : info.getCode());
        }
    }

    @Override
    public void onEnterLoggedOutByDisconnectToRetry(LoginState oldState, LoggedOutState.Reason error, boolean showToUser) {
        super.onEnterLoggedOutByDisconnectToRetry(oldState, error, showToUser);
        // The reporter session is ended only for retries that are not shown to the user, with the
        // mapped code or DISCONNECTED.
        if (!showToUser) {
            ChatroomLoginInfo loginInfo = (ChatroomLoginInfo) getLoginInfo();
            if (loginInfo != null) {
                NIMErrorImpl info = toErrorInfo(oldState, error);
                ChatroomLoginReporter.getInstance().endLogin(loginInfo.getRoomId(), info == null ? V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode() : info.getCode());
            }
        }
    }

    /**
     * Builds and sends the enter request once login info is ready. Any early return below has
     * already produced a synthetic failure response, and no enter request goes out.
     */
    public void buildLoginRequest(ChatroomLoginInfo loginInfo, boolean fromOffline) {
        final V2NIMChatroomEnterParams params = loginInfo.getEnterParams();
        final V2NIMChatroomLoginOption option = params.getLoginOption();
        V2NIMLoginAuthType authType = params.getLoginOption().getAuthType();
        String token = null;
        String loginExtension = null;
        switch (authType) {
            // Default auth takes the token from the enter params. The login extension is fetched
            // only when a provider is set, and a null result is allowed.
            case V2NIM_LOGIN_AUTH_TYPE_DEFAULT:
                token = params.getToken();
                if (option.getLoginExtensionProvider() != null) {
                    loginExtension = option.getLoginExtensionProvider().getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                }
                break;
            case V2NIM_LOGIN_AUTH_TYPE_DYNAMIC_TOKEN:
                // Dynamic tokens need a token provider: a missing provider gives
                // INVALID_PARAMETER, and an exception or a null token gives CALLBACK_FAILED.
                if (option.getTokenProvider() == null) {
                    V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER;
                    ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "dynamic token missing tokenProvider");
                    sendLoginFailure(code.getCode(), "getTokenProvider is null: " + loginInfo);
                    return;
                }
                try {
                    token = option.getTokenProvider().getToken(loginInfo.getAccountId(), loginInfo.getRoomId());
                } catch (Exception e) {
                    Logger2.e("V2ChatroomLoginStateMachine", "getToken", e);
                    V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED;
                    ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "dynamic token getToken exception");
                    sendLoginFailure(code.getCode(), "getToken exception: " + e);
                    return;
                }
                if (token == null) {
                    V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED;
                    ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "dynamic token tokenProvider returned null");
                    sendLoginFailure(code.getCode(), "getToken is null: " + loginInfo);
                    return;
                }
                if (option.getLoginExtensionProvider() != null) {
                    loginExtension = option.getLoginExtensionProvider().getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                }
                break;
            case V2NIM_LOGIN_AUTH_TYPE_THIRD_PARTY:
                // The token provider is optional for third-party auth, but when one is set its
                // exceptions and null tokens fail the login just as for dynamic tokens.
                if (option.getTokenProvider() != null) {
                    try {
                        token = option.getTokenProvider().getToken(loginInfo.getAccountId(), loginInfo.getRoomId());
                    } catch (Exception e) {
                        Logger2.e("V2ChatroomLoginStateMachine", "getToken", e);
                        V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED;
                        ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "third party getToken exception");
                        sendLoginFailure(code.getCode(), "getToken exception: " + e);
                        return;
                    }
                    if (token == null) {
                        V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED;
                        ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "third party tokenProvider returned null");
                        sendLoginFailure(code.getCode(), "getToken is null: " + loginInfo);
                        return;
                    }
                }
                if (option.getLoginExtensionProvider() != null) {
                    loginExtension = option.getLoginExtensionProvider().getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                    // A set extension provider must return a value for third-party auth. Without a
                    // provider the extension becomes an empty string.
                    if (loginExtension == null) {
                        V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED;
                        ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "third party loginExtensionProvider returned null");
                        sendLoginFailure(code.getCode(), "getLoginExtension is null: " + loginInfo);
                        return;
                    }
                }
                if (loginExtension == null) {
                    loginExtension = "";
                }
                break;
            default:
                // Any other auth type is rejected with INVALID_PARAMETER.
                V2NIMErrorCode code = V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER;
                ReportHelper.reportApiEvent("36-2", code.getCode(), ReportResult.kFailed, ReportErrorType.kApiException, "unknown authType: " + authType);
                sendLoginFailure(code.getCode(), "loginAuthType is invalid: " + loginInfo);
                return;
        }
        // From here the token is never null. The reporter marks the start of the enter request
        // before the request is built and sent.
        if (token == null) {
            token = "";
        }
        ChatroomLoginReporter.getInstance().beginEnterRequest(loginInfo.getRoomId());

        BaseRequest request = new ChatroomEnterRequest(ChatroomLoginHelper.buildLoginProperty(fromOffline, loginInfo, token, loginExtension),
                ChatroomLoginHelper.buildExtraProperty(loginInfo, token, loginExtension));
        request.setLoginRequest(true);
        chatroom.send(request);
    }

    /**
     * Returns without doing anything for a null callback. Otherwise the result is delivered
     * through RequestDispatcher.post rather than on the calling thread.
     */
    private void notifySuccess(final V2NIMSuccessCallback<V2NIMChatroomEnterResult> callback, final V2NIMChatroomEnterResult result) {
        if (callback == null) {// 回调不能为null处理
            return;
        }
        RequestDispatcher.post(() -> callback.onSuccess(result));
    }

    /**
     * Clears the default links once a login has succeeded. The login info is captured now, so the
     * posted task works on the config that was current at this call.
     */
    private void callbackSuccess(final V2NIMChatroomEnterResult result) {
        final ChatroomLoginInfo config = (ChatroomLoginInfo) getLoginInfo();
        if (config == null) {
            Logger2.d("V2ChatroomLoginStateMachine", "callbackSuccess skip, loginInfo is null");
            return;
        }
        RoomLinkLbs roomLinkLbs = this.roomLinkLbs;
        if (roomLinkLbs != null) {
            roomLinkLbs.clearDefaultLinks();
        }
        RequestDispatcher.post(() -> {
            // The success callback runs only when both callbacks are still set. Clearing both
            // afterwards means the same callbacks never fire a second time.
            if (config.getSuccessCallback() != null && config.getFailureCallback() != null) {
                config.getSuccessCallback().onSuccess(result);
            }
            config.setSuccessCallback(null);
            config.setFailureCallback(null);
        });
    }

    /**
     * Mirrors callbackSuccess with the failure callback. It has the same both-set check and clears
     * both callbacks, so whichever of the two runs first settles the login.
     */
    private void callbackFailure(final V2NIMError error) {
        final ChatroomLoginInfo config = (ChatroomLoginInfo) getLoginInfo();
        if (config == null) {
            Logger2.d("V2ChatroomLoginStateMachine", "callbackSuccess skip, loginInfo is null");
            return;
        }
        RequestDispatcher.post(() -> {
            if (config.getSuccessCallback() != null && config.getFailureCallback() != null) {
                config.getFailureCallback().onFailure(error);
            }
            config.setSuccessCallback(null);
            config.setFailureCallback(null);
        });
    }

    /**
     * Maps a logout cause to an error code. A link failure gives CONNECT_TIMEOUT for timeouts,
     * CONNECT_FAILED while connecting, and DISCONNECTED otherwise. The login timer's TimeoutException gives TIMEOUT or
     * PROTOCOL_TIMEOUT. Any other cause, including null, gives null, and callers substitute
     * DISCONNECTED.
     */
    private static NIMErrorImpl toErrorInfo(LoginState<ChatroomLoginInfo> oldState, LoggedOutState.Reason cause) {
        if (cause != null && !(cause.getCause() instanceof TimeoutException)) {
            if (TimeoutChecker.isTimeout(cause.getCause())) {
                return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CONNECT_TIMEOUT.getCode());
            } else {
                if (oldState instanceof ConnectingState) {
                    return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CONNECT_FAILED.getCode());
                } else {
                    return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode());
                }
            }
        } else if (cause != null) {
            // The login timer gives up with a TimeoutException when no answer came in time.
            if (cause.getCause() instanceof TimeoutException) {
                return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.getCode());
            } else {
                return new NIMErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_PROTOCOL_TIMEOUT.getCode());
            }
        }
        return null;
    }

}
