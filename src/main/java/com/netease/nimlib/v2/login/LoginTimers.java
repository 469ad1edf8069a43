/*
 * The login state machine's two timers. The timeout task ends one login attempt that got no
 * answer as a disconnect, so it is retried; the retry task ends a login asked for through the
 * API that has not succeeded within its config's time, with code 408, so it gives up.
 */
package com.netease.nimlib.v2.login;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;
import com.netease.nimlib.v2.network.login.state.LoggingInState;

import java.util.concurrent.TimeoutException;

public final class LoginTimers {

    private LoginTimers() {
    }

    static class LoginTimeoutTask implements Runnable {
        private final V2LoginStateMachine<?> machine;
        private long startTime;

        LoginTimeoutTask(V2LoginStateMachine<?> machine) {
            this.machine = machine;
        }

        void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void run() {
            if (machine.getCurrentState() instanceof LoggingInState) {
                machine.sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason(new TimeoutException("no login answer since " + startTime))));
            }
        }
    }

    static class LoginRetryTask implements Runnable {
        private final V2LoginStateMachine<?> machine;
        private long startTime;

        LoginRetryTask(V2LoginStateMachine<?> machine) {
            this.machine = machine;
        }

        void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void run() {
            if (machine.isLoggingInByAPI()) {
                PacketHeader header = new PacketHeader();
                header.setResCode(408);
                machine.sendEvent(new LogoutEvent.LoginFailed(new Response(header, new PushPacket())));
            }
        }
    }
}
