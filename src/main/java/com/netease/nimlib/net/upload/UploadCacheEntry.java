/*
 * Caches the addresses and config fetched for one cache key together with a lifetime. The address
 * list is copied into an unmodifiable list. The entry does not record its own fetch time, so
 * isValid takes the fetch time from the caller.
 */
package com.netease.nimlib.net.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadCacheEntry {

    private final UploadCacheKey cacheKey;

    private final List<NosUploadAddress> addresses;

    private final NosUploadLbsConfig config;

    private final long ttlMillis;

    public UploadCacheEntry(UploadCacheKey cacheKey, List<NosUploadAddress> addresses, long ttlMillis) {
        // Uses the default config. The TTL passed here is kept apart from the config's own cache
        // TTL.
        this(cacheKey, addresses, NosUploadLbsConfig.defaultConfig(), ttlMillis);
    }

    public UploadCacheKey getCacheKey() {
        return cacheKey;
    }

    public List<NosUploadAddress> getAddresses() {
        return addresses;
    }

    public NosUploadLbsConfig getConfig() {
        return config;
    }

    public long getTtlMillis() {
        return ttlMillis;
    }

    public boolean hasAddresses() {
        return !addresses.isEmpty();
    }

    public UploadCacheEntry(UploadCacheKey cacheKey, List<NosUploadAddress> addresses, NosUploadLbsConfig config, long ttlMillis) {
        this.cacheKey = cacheKey;
        // Copying means later changes to the caller's list do not reach the entry.
        this.addresses = Collections.unmodifiableList(new ArrayList<NosUploadAddress>(addresses));
        this.config = config;
        this.ttlMillis = ttlMillis;
    }

    public boolean isValid(long now, long fetchedAtMillis) {
        // Valid only with at least one address, a positive TTL and a strict expiry: fetched at
        // 1000 with TTL 500, it is valid at 1499 and expired at 1500.
        return hasAddresses() && ttlMillis > 0L && ttlMillis + fetchedAtMillis > now;
    }
}
