/*
 * One state of the login state machine. handleEvent gives the next state (this one when the
 * event changes nothing); onEnter runs the machine's hook for the state entered.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;

public abstract class LoginState<T extends LoginConfig> {

    protected final V2LoginStateMachine<T> machine;

    protected LoginState(V2LoginStateMachine<T> machine) {
        this.machine = machine;
    }

    public abstract LoginState<T> handleEvent(LoginEvent event);

    /**
     * Does nothing when the event left the state as it was.
     */
    public final void onEnter(LoginState<T> oldState, LoginEvent event) {
        if (oldState != this) {
            enter(oldState, event);
        }
    }

    protected abstract void enter(LoginState<T> oldState, LoginEvent event);

    public abstract V2NIMLoginStatus getLoginStatus();

    public abstract V2NIMConnectStatus getConnectStatus();

    /**
     * The logged-out state a logout, kick-out, disconnect or login failure leads to.
     */
    protected LoginState<T> loggedOut(LoginEvent event) {
        if (event instanceof LogoutEvent) {
            return new LoggedOutState<>(machine, ((LogoutEvent) event).getReasonCode());
        }
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
