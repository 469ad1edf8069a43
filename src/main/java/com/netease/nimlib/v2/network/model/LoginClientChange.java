/*
 * A change of the account's other logged-in clients: how they changed, the client that caused it
 * and the clients concerned.
 */
package com.netease.nimlib.v2.network.model;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginClientChange;

import java.util.List;

public class LoginClientChange {

    private final V2NIMLoginClientChange change;
    private final LoginClient otherClient;
    private final List<LoginClient> clients;

    public LoginClientChange(V2NIMLoginClientChange change, LoginClient otherClient, List<LoginClient> clients) {
        this.change = change;
        this.otherClient = otherClient;
        this.clients = clients;
    }

    public V2NIMLoginClientChange getChange() {
        return change;
    }

    public List<LoginClient> getClients() {
        return clients;
    }
}
