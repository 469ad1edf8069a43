/*
 * Background thread that drains the login state machine's event queue, passing each event to
 * transitionToState one at a time so all transitions run in order on this thread.
 */
package com.netease.nimlib.v2.login;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.LoginConfig;

import java.lang.ref.WeakReference;

public class LoginStateMachineThread<T extends LoginConfig> extends Thread {

    /**
     * Weak so this thread does not keep the machine alive; once the machine is collected the loop
     * exits.
     */
    private final WeakReference<V2LoginStateMachine<T>> stateMachine;

    public LoginStateMachineThread(WeakReference<V2LoginStateMachine<T>> stateMachineRef) {
        this.stateMachine = stateMachineRef;
        setName("V2LoginStateMachineThread");
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                V2LoginStateMachine<T> instance = stateMachine.get();
                if (instance != null) {
                    // Blocks until an event arrives; an interrupt, as sent by reset, throws here
                    // and ends the loop.
                    LoginEvent event = instance.getEventQueue().take();
                    instance.transitionToState(event);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                Logger2.error("V2LoginStateMachineThread", e.toString(), e);
                break;
            } catch (Throwable t) {
                Logger2.error("V2LoginStateMachineThread", t.toString(), t);
            }
        }
    }
}
