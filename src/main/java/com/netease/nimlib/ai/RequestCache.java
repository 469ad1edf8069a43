/*
 * Shared cache for AI request bookkeeping, reached through a single instance that is created when
 * InstanceHolder is first used. It keeps, by request id, request entries with a time, sorted sets
 * of ranked items per request, two bounded id sets and a set of blocked ids. clearFinished links
 * them: it drops sorted results and blocked ids whose request is gone from the request map. So
 * removeRequest followed by clearFinished discards everything for an id except its entries in the
 * bounded id sets.
 */
package com.netease.nimlib.ai;

import sorting.SortFunction;

import android.text.TextUtils;

import com.netease.nimlib.ai.cache.RankedItem;
import com.netease.nimlib.ai.cache.RequestEntry;
import com.netease.nimlib.ai.model.AIRequest;
import com.netease.nimlib.argcheck.BoundedSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class RequestCache {
    /**
     * The instance is built during InstanceHolder's class initialization, which the JVM makes
     * thread-safe without explicit locking.
     */
    public static class InstanceHolder {
        private static final RequestCache instance = new RequestCache();

        public static RequestCache get() {
            return instance;
        }
    }

    /**
     * Capacities are 1000 ids for idCache and 100 for shortIdCache. In this class both sets are
     * used only inside synchronized methods.
     */
    private final BoundedSet<String> idCache;
    private final BoundedSet<String> shortIdCache;
    private final ConcurrentHashMap<String, RequestEntry> requests;
    private final ConcurrentHashMap<String, SortedSet<RankedItem>> sortedResults;
    /**
     * Wrapped as a synchronized set because clearFinished changes it without holding the cache's
     * own lock.
     */
    private Set<String> blockedIds;

    public static RequestCache getInstance() {
        return InstanceHolder.get();
    }

    private RequestCache() {
        this.idCache = new BoundedSet(1000);
        this.shortIdCache = new BoundedSet(100);
        this.requests = new ConcurrentHashMap();
        this.sortedResults = new ConcurrentHashMap();
        this.blockedIds = Collections.synchronizedSet(new HashSet());
    }

    public void reset() {
    }

    /**
     * Clears only the requests and sorted results. The id caches and blocked ids are kept.
     */
    public void clearAll() {
        this.requests.clear();
        this.sortedResults.clear();
    }

    /**
     * Returns null for an empty key, and the current set, which may be null, when item is null.
     * Otherwise it returns the set after the item is added. If two threads add the first item for
     * one key, putIfAbsent makes them share one set.
     */
    public SortedSet<RankedItem> addSortedItem(String str, RankedItem item) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (item == null) {
            return this.sortedResults.get(str);
        }
        SortedSet treeSet = this.sortedResults.get(str);
        if (treeSet == null) {
            // Only the set from the caller that wins putIfAbsent is kept, and its comparator
            // stays. A set created here keeps SortFunction(9) even when addSortedItems adds to it
            // later, and the reverse holds for SortFunction(8).
            treeSet = Collections.synchronizedSortedSet(new TreeSet(new SortFunction(9)));
            SortedSet existing = this.sortedResults.putIfAbsent(str, treeSet);
            treeSet = existing != null ? existing : treeSet;
        }
        // A TreeSet treats an item that compares equal to an existing one as a duplicate, so such
        // an item leaves the set unchanged.
        treeSet.add(item);
        return treeSet;
    }

    public SortedSet<RankedItem> addSortedItems(String str, List<RankedItem> list) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if (list == null || list.isEmpty()) {
            return this.sortedResults.get(str);
        }
        SortedSet treeSet = this.sortedResults.get(str);
        if (treeSet == null) {
            treeSet = Collections.synchronizedSortedSet(new TreeSet(new SortFunction(8)));
            SortedSet existing = this.sortedResults.putIfAbsent(str, treeSet);
            treeSet = existing != null ? existing : treeSet;
        }
        // The wrapper runs addAll under its own lock, so the whole batch goes in as one step.
        treeSet.addAll(list);
        return treeSet;
    }

    /**
     * The stream's id leaves the stream ids.
     */
    public synchronized void clearStreamData(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.shortIdCache.remove(str);
        }
    }

    /**
     * Drops the sorted results and blocked ids of every request no longer cached.
     */
    public void clearFinished() {
        // Removing from the keySet views deletes the matching map entries and set elements
        // themselves.
        this.sortedResults.keySet().retainAll(this.requests.keySet());
        this.blockedIds.retainAll(this.requests.keySet());
    }

    public void removeSortedSet(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.sortedResults.remove(str);
        }
    }

    /**
     * Returns the live set, not a copy. Anyone iterating it must synchronize on it, as
     * Collections.synchronizedSortedSet requires.
     */
    public SortedSet<RankedItem> getSortedSet(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return this.sortedResults.get(str);
    }

    /**
     * Requests without an id are ignored. For a known id, the existing entry is updated in place
     * rather than replaced.
     */
    public void putRequest(AIRequest request, long j) {
        if (request != null && !TextUtils.isEmpty(request.getRequestId())) {
            RequestEntry entry = this.requests.get(request.getRequestId());
            if (entry != null) {
                entry.setRequest(request);
                entry.setTime(j);
                return;
            }
            this.requests.put(request.getRequestId(), new RequestEntry(request, j));
        }
    }

    public AIRequest getRequest(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        RequestEntry entry = this.requests.get(str);
        return entry == null ? null : entry.getRequest();
    }

    public void updateRequestTime(String str, long j) {
        if (!TextUtils.isEmpty(str)) {
            RequestEntry entry = this.requests.get(str);
            if (entry != null) {
                entry.setTime(j);
            }
        }
    }

    /**
     * Returns 0 for both an empty and an unknown id, so 0 can't separate a missing request from a
     * stored time of 0.
     */
    public long getRequestTime(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        RequestEntry entry = this.requests.get(str);
        return entry == null ? 0 : entry.getTime();
    }

    public void removeRequest(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.requests.remove(str);
        }
    }

    public synchronized void addToShortCache(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.shortIdCache.add(str);
    }

    public synchronized boolean isInShortCache(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return this.shortIdCache.contains(str);
    }

    public synchronized void addToIdCache(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.idCache.add(str);
    }

    public synchronized boolean isInIdCache(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return this.idCache.contains(str);
    }

    public synchronized void addBlockedId(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.blockedIds.add(str);
    }

    public synchronized boolean isBlockedId(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return this.blockedIds.contains(str);
    }

    public synchronized void removeBlockedId(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.blockedIds.remove(str);
    }

    private static int compareRankValues(RankedItem first, RankedItem second) {
        return first.getRank() - second.getRank();
    }

    /**
     * Both public comparators give first rank minus second rank: ranks 3 and 5 give -2, so the
     * first sorts ahead.
     */
    public static int compareRanks(RankedItem first, RankedItem second) {
        return compareRankValues(first, second);
    }

    public static int compareRanksForSet(RankedItem first, RankedItem second) {
        return subtractRanks(first, second);
    }

    private static int subtractRanks(RankedItem first, RankedItem second) {
        return first.getRank() - second.getRank();
    }
}
