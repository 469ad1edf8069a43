/*
 * Keeps one process-wide map of login clients keyed by client ID, merges additions and removals
 * into it, and dispatches a LoginClientChange through EventDispatcher after a change. replaceAll
 * swaps the whole set and always dispatches a full snapshot. addClients and removeClients apply
 * per-client state transitions and dispatch the caller's list only when an entry was inserted or
 * deleted. All public instance methods are synchronized on the singleton, so the map, changeType
 * and otherClient change together and each event is built under that lock. reset clears all three
 * without dispatching anything.
 */
package com.netease.nimlib.v2;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginClientChange;
import com.netease.nimlib.task.EventDispatcher;
import com.netease.nimlib.v2.network.model.LoginClient;
import com.netease.nimlib.v2.network.model.LoginClientChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginClientCache {
    private static final LoginClientCache instance = new LoginClientCache();
    /**
     * Keyed by getClientId(), so a later put with the same ID replaces the earlier entry.
     */
    private final Map<String, LoginClient> clients = new HashMap<>();
    /**
     * Each mutator sets this before notifyListeners so that the dispatched event carries the kind
     * of change just applied.
     */
    private V2NIMLoginClientChange changeType;
    /**
     * Only replaceAll and reset assign this; addClients and removeClients pass on whatever value
     * was last set.
     */
    private LoginClient otherClient;

    public static LoginClientCache getInstance() {
        return instance;
    }

    /**
     * With null, the event carries a copy of the whole cache. Otherwise it carries the caller's
     * list as given, including entries that were skipped, only merged or only logged. Called only
     * from synchronized methods, so the snapshot cannot change while it is being built.
     */
    private void notifyListeners(List<LoginClient> changedClients) {
        LoginClientChange change = changedClients != null ? new LoginClientChange(changeType, otherClient, changedClients) :
                new LoginClientChange(changeType, otherClient, new ArrayList<>(clients.values()));
        EventDispatcher.dispatch(change);
    }

    /**
     * Wraps the single client so it goes through the same merge rules and notification as a batch.
     */
    public synchronized void addClient(LoginClient client) {
        if (client == null) {
            return;
        }
        ArrayList<LoginClient> changedClients = new ArrayList<>(1);
        changedClients.add(client);
        addClients(changedClients);
    }

    /**
     * Sends no event, so listeners keep their last view until the next replaceAll or change.
     */
    public synchronized void reset() {
        changeType = V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LIST;
        otherClient = null;
        clients.clear();
    }

    /**
     * Example: replaceAll(change, a, [x, y]) where x and y share a client ID leaves one entry, y.
     * The event is dispatched even when newClients is null, and then it carries an empty list.
     */
    public synchronized void replaceAll(V2NIMLoginClientChange change, LoginClient other, final List<LoginClient> newClients) {
        changeType = change;
        otherClient = other;
        clients.clear();
        if (newClients != null) {
            for (LoginClient loginClient : newClients) {
                clients.put(loginClient.getClientId(), loginClient);
            }
        }
        notifyListeners(null);
    }

    public synchronized List<LoginClient> getClients() {
        return new ArrayList<>(clients.values());
    }

    public synchronized void addClients(final List<LoginClient> newClients) {
        if (newClients == null) {
            return;
        }
        boolean changed = false;
        for (LoginClient client : newClients) {
            if (client == null) {
                continue;
            }
            // A known ID has its state merged into the cached object in place rather than being
            // replaced.
            if (clients.containsKey(client.getClientId())) {
                LoginClient localClient = clients.get(client.getClientId());
                if (localClient != null) {
                    int nowState = localClient.getState();
                    int addState = client.getState();
                    // state 100 marks a client that holds both state 1 and state 2
                    switch (nowState) {
                        // Example: cached state 1 plus an incoming state 2 becomes 100. Any other
                        // incoming state only logs.
                        case 1:
                            if (addState == 2) {
                                localClient.setState(100);
                            } else {
                                Logger2.error("V2LoginClientCache", "add a client with " + addState + " but now " + nowState);
                            }
                            break;
                        case 2:
                            if (addState == 1) {
                                localClient.setState(100);
                            } else {
                                Logger2.error("V2LoginClientCache", "add a client with " + addState + " but now " + nowState);
                            }
                            break;
                        case 3:
                        case 100:
                            Logger2.error("V2LoginClientCache", "add a client with " + addState + " but now " + nowState);
                            break;
                        default:
                            break;
                    }
                    // The continue skips the changed flag, so a call that only merges states
                    // dispatches no event.
                    continue;
                }
                // The ID is present but mapped to null, so the client is stored as new and counts
                // as a change.
                clients.put(client.getClientId(), client);
                Logger2.error("V2LoginClientCache", "add " + client + " when otherClient in map == null");
            } else {
                clients.put(client.getClientId(), client);
            }
            changed = true;
        }
        // changeType becomes LOGIN even when nothing changed and no event is sent.
        changeType = V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LOGIN;
        if (changed) {
            notifyListeners(newClients);
        }
    }

    public synchronized void removeClient(LoginClient client) {
        if (client == null) {
            return;
        }
        ArrayList<LoginClient> changedClients = new ArrayList<>(1);
        changedClients.add(client);
        removeClients(changedClients);
    }

    public synchronized void removeClients(List<LoginClient> removedClients) {
        if (removedClients == null) {
            return;
        }
        boolean changed = false;
        for (LoginClient client : removedClients) {
            if (client == null) {
                continue;
            }
            // An entry is deleted only when the incoming state equals the cached one. State 100 is
            // downgraded instead.
            if (clients.containsKey(client.getClientId())) {
                LoginClient localClient = clients.get(client.getClientId());
                // A null mapping is dropped without setting changed, so it triggers no event by
                // itself.
                if (localClient == null) {
                    clients.remove(client.getClientId());
                    Logger2.error("V2LoginClientCache", "remove " + client + " but otherClient in map null");
                    continue;
                }
                int nowState = localClient.getState();
                int addState = client.getState();
                switch (nowState) {
                    case 1:
                        if (addState == 1) {
                            clients.remove(client.getClientId());
                            changed = true;
                        } else {
                            Logger2.error("V2LoginClientCache", "remove a client with " + addState + " but now " + nowState);
                        }
                        break;
                    case 2:
                        if (addState == 2) {
                            clients.remove(client.getClientId());
                            changed = true;
                        } else {
                            Logger2.error("V2LoginClientCache", "remove a client with " + addState + " but now " + nowState);
                        }
                        break;
                    case 3:
                        if (addState == 3) {
                            clients.remove(client.getClientId());
                            changed = true;
                        } else {
                            Logger2.error("V2LoginClientCache", "remove a client with " + addState + " but now " + nowState);
                        }
                        break;
                    case 100:
                        // removing one of the two states keeps the other one
                        if (addState == 1) {
                            // Example: cached 100, remove state 1, leaves state 2. A downgrade
                            // does not set changed, so it does not dispatch alone.
                            localClient.setState(2);
                        } else if (addState == 2) {
                            localClient.setState(1);
                        } else {
                            Logger2.error("V2LoginClientCache", "remove a client with " + addState + " but now " + nowState);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // An unknown ID is only logged; the map is untouched.
                Logger2.error("V2LoginClientCache", "remove " + client + " but map not contains");
            }
        }
        // LOGOUT is set whether or not anything was removed.
        changeType = V2NIMLoginClientChange.V2NIM_LOGIN_CLIENT_CHANGE_LOGOUT;
        if (changed) {
            notifyListeners(removedClients);
        }
    }

    public synchronized LoginClient getOtherClient() {
        return this.otherClient;
    }
}
