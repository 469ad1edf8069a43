/*
 * Records the latest state per data-sync type and the last kick-offline detail, and builds the
 * sync-detail list reported to callers. updateSyncState stores one entry per type and clear
 * empties them. getSyncDetails combines the stored entries with WAITING placeholders for every
 * type the current sync level expects, and returns nothing while logged out.
 */
package com.netease.nimlib.v2;

import com.netease.nimlib.push.PushManager;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncLevel;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail;
import com.netease.nimlib.v2.network.model.DataSyncItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton; the login status it reads is the one the login machine sets on
 * LoginStatusHolder.getInstance().
 */
public class SyncManager extends LoginStatusHolder {

    private static final SyncManager instance = new SyncManager();
    private V2NIMKickedOfflineDetail kickedOfflineDetail;
    /**
     * The synchronized wrapper guards single calls only; copying it requires holding its lock, as
     * getSyncDetails does.
     */
    protected final Map<V2NIMDataSyncType, DataSyncItem> syncItems = Collections.synchronizedMap(new EnumMap<V2NIMDataSyncType, DataSyncItem>(V2NIMDataSyncType.class));

    private SyncManager() {

    }

    public static SyncManager getSyncManager() {
        return instance;
    }

    public V2NIMKickedOfflineDetail getKickedOfflineDetail() {
        return kickedOfflineDetail;
    }

    public List<V2NIMDataSyncDetail> getSyncDetails() {
        // While logged out, callers get an empty list no matter what is stored.
        if (LoginStatusHolder.getInstance().getLoginStatus() == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT) {
            return new ArrayList<>(0);
        }
        Map<V2NIMDataSyncType, DataSyncItem> tmpSyncItems = new EnumMap<V2NIMDataSyncType, DataSyncItem>(V2NIMDataSyncType.class);
        synchronized (syncItems) {
            // Copying under the lock lets the rest of the method work on a stable snapshot without
            // blocking updateSyncState.
            tmpSyncItems.putAll(syncItems);
        }
        // Reported items come first, in enum order from the EnumMap, and may include types outside
        // the expected set.
        List<V2NIMDataSyncDetail> result = new ArrayList<>(tmpSyncItems.values());
        V2NIMDataSyncLevel loadinitLevel = PushManager.getInstance().getSyncLevel();
        HashSet<V2NIMDataSyncType> allTypes = new HashSet<>();
        // A null or FULL level expects every type; any other level expects only MAIN. Example: a
        // non-full level with nothing reported gives one MAIN entry in WAITING state.
        if (loadinitLevel == null || loadinitLevel == V2NIMDataSyncLevel.V2NIM_DATA_SYNC_TYPE_LEVEL_FULL) {
            List<V2NIMDataSyncType> allSyncTypes = Arrays.asList(V2NIMDataSyncType.values());
            allTypes.addAll(allSyncTypes);
        } else {
            allTypes.add(V2NIMDataSyncType.V2NIM_DATA_SYNC_MAIN);
        }

        // types without a reported state are still waiting
        for (V2NIMDataSyncType type : allTypes) {
            // The placeholders follow HashSet iteration order, which is unspecified.
            if (!tmpSyncItems.containsKey(type)) {
                result.add(new DataSyncItem(type, V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_WAITING));
            }
        }
        return result;
    }

    /**
     * One line for the log: the login status, each sync type's state and the last kick-out.
     */
    public String getSyncDebugInfo() {
        return "loginStatus=" + LoginStatusHolder.getInstance().getLoginStatus() + ", syncDetails=" + getSyncDetails() + ", kickedOfflineDetail=" + kickedOfflineDetail;
    }

    /**
     * Only the sync states are cleared; kickedOfflineDetail keeps its value.
     */
    public void clear() {
        syncItems.clear();
    }

    public void setKickedOfflineDetail(V2NIMKickedOfflineDetail kickedOfflineDetail) {
        this.kickedOfflineDetail = kickedOfflineDetail;
    }

    /**
     * Each update replaces the type's whole item, so only the latest state per type is kept.
     */
    public void updateSyncState(V2NIMDataSyncType dataSyncType, V2NIMDataSyncState dataSyncState) {
        DataSyncItem dataSyncItem = new DataSyncItem(dataSyncType, dataSyncState);
        syncItems.put(dataSyncType, dataSyncItem);
    }

}
