/*
 * Another client logged in with the account, by its client id, with the state the server gives
 * it (1, 2, 3; 100 when it holds both 1 and 2).
 */
package com.netease.nimlib.v2.network.model;

public class LoginClient {

    private final String clientId;
    private int state;

    public LoginClient(String clientId, int state) {
        this.clientId = clientId;
        this.state = state;
    }

    public String getClientId() {
        return clientId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "LoginClient{" + clientId + ", state=" + state + "}";
    }
}
