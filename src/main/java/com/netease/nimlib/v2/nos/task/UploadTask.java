/*
 * run does all the work on the calling thread. upload first restores or resets the resume state in
 * NosUploadCache, keyed by the file's absolute path, and then gets addresses from lookup, whose
 * LBS_CACHE is static and shared by all tasks. In the chunk loop, read takes the bytes from the
 * file, chunkUrl builds each request URL, and saveProgress records progress after every accepted
 * chunk. Cancellation, through cancel or the caller's UploadHandle, is checked only before each
 * chunk, so a chunk already being sent finishes first. Other failures move on to the next address
 * and count towards retryCount, while a 4xx answer or no network fails at once.
 */
package com.netease.nimlib.v2.nos.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.appservice.AppServiceConfigFactory;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.http.util.HttpUtils;
import com.netease.nimlib.net.nos.upload.core.UploadConfig;
import com.netease.nimlib.net.nos.upload.exception.UploadException;
import com.netease.nimlib.net.nos.upload.model.BreakUploadToken;
import com.netease.nimlib.net.upload.ChunkPlanner;
import com.netease.nimlib.net.upload.NosLbsClient;
import com.netease.nimlib.net.upload.NosUploadAddress;
import com.netease.nimlib.net.upload.NosUploadLbsConfig;
import com.netease.nimlib.net.upload.ResponseClassifier;
import com.netease.nimlib.net.upload.UploadCacheEntry;
import com.netease.nimlib.net.upload.UploadContext;
import com.netease.nimlib.net.upload.UploadContextFactory;
import com.netease.nimlib.net.upload.UploadResultType;
import com.netease.nimlib.net.upload2.UploadListener;
import com.netease.nimlib.v2.cache.NosUploadCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one file to NOS in chunks: looks the upload addresses up (cached for the TTL the lookup
 * gives), plans each chunk, posts it with the token, classifies the answer and, at the end, gives
 * the file's URL. After each chunk the upload context and offset are kept in the upload cache, so
 * an interrupted upload of the same file goes on from there.
 */
public class UploadTask {

    /**
     * Tag of every Logger2 line this task writes.
     */
    private static final String TAG = "V2NosUploadTask";

    /** The bounds every chunk is planned within. */
    private static final int MIN_CHUNK_SIZE = 1024;
    /**
     * 4 * 1024 * 1024 = 4194304 bytes, passed to ChunkPlanner together with the bytes still left
     * to send.
     */
    private static final int MAX_CHUNK_SIZE = 4 * 1024 * 1024;

    /** Codes of the failures that have no HTTP status: no addresses, a failed request. */
    public static final int CODE_LBS_FAILED = 415;
    /**
     * Used in place of an HTTP status when a chunk request throws IOException, so the classifier's
     * result for it decides what happens next.
     */
    public static final int CODE_TRANSPORT = 799;

    /** Looked-up addresses per app key and bucket, with when they were fetched. */
    private static final Map<Object, Object[]> LBS_CACHE = new ConcurrentHashMap<>();

    /**
     * May be null, and isCanceled reads it only when it is set.
     */
    private final UploadHandle handle;
    private final Context context;
    private final String bucket;
    private final String object;
    private final String token;
    private final File file;
    private final Object tag;
    private final String nosCdnDomain;
    private final String transToken;
    private final UploadConfig config;
    private final String lbsUrl;
    private final int retryCount;
    private final ResponseClassifier classifier = new ResponseClassifier();
    /**
     * Volatile so a cancel from another thread is seen by the uploading thread at its next chunk
     * check.
     */
    private volatile boolean canceled;

    /**
     * @param endpoint the upload address lookup URL; empty takes the IM NOS LBS of the SDK's region
     * @param retryCount how many times a failed chunk is sent again
     */
    public UploadTask(UploadHandle current, Context context, String bucket, String object, String token, File file,
                      Object tag, String nosCdnDomain, String transToken, UploadConfig config, String endpoint,
                      int retryCount) {
        this.handle = current;
        this.context = context;
        this.bucket = bucket;
        this.object = object;
        this.token = token;
        this.file = file;
        this.tag = tag;
        this.nosCdnDomain = nosCdnDomain;
        this.transToken = transToken;
        this.config = config;
        this.lbsUrl = endpoint;
        // A negative retryCount becomes 0.
        this.retryCount = Math.max(0, retryCount);
    }

    public void cancel() {
        canceled = true;
    }

    private boolean isCanceled() {
        // The shared handle lets the caller stop the upload without holding this task.
        return canceled || (handle != null && handle.isCanceled());
    }

    /**
     * Runs the upload on the calling thread and ends with exactly one of the listener's success,
     * error or cancel.
     */
    public void run(UploadListener listener) {
        try {
            String url = upload(listener);
            if (url == null) {
                // upload returns null only when isCanceled was seen before a chunk.
                listener.onCancel(tag);
            } else {
                listener.onSuccess(tag, url);
            }
        } catch (UploadException e) {
            Logger2.e(TAG, "upload " + file + " failed, code=" + e.getCode(), e);
            // The exception's code (an HTTP status, CODE_LBS_FAILED, CODE_TRANSPORT or the read
            // failure code) goes to onError as is, with the high-availability code always kError.
            listener.onError(tag, e.getCode(), HAvailableFCSErrorCode.kError, e.getMessage(), e.getCause());
        }
    }

    /**
     * The URL of the uploaded file; null when cancelled.
     */
    private String upload(UploadListener listener) throws UploadException {
        // The cache belongs to the current account, so resume state saved under another account is
        // not found.
        NosUploadCache cache = new NosUploadCache(SdkConfig.getAccount());
        // Two uploads of the same path share one resume entry.
        String key = file.getAbsolutePath();
        long size = file.length();
        String uploadContext = null;
        long offset = 0;
        BreakUploadToken breakToken = cache.queryBreakUploadToken(key);
        JSONObject fileContext = com.netease.nimlib.argcheck.StringUtils.parseJsonObject(cache.queryFileContext(key));
        // Resumes only when the saved token is for this bucket and object and the saved size and
        // modification time still match the file. A file that has grown since the last try has a
        // different size, so it starts again at offset 0.
        if (breakToken != null && fileContext != null && bucket.equals(breakToken.getBucket())
                && object.equals(breakToken.getObject()) && fileContext.optLong("size") == size
                && fileContext.optLong("modified") == file.lastModified()) {
            uploadContext = fileContext.optString("context", null);
            offset = fileContext.optLong("offset");
            Logger2.i(TAG, "resume " + key + " at " + offset + "/" + size);
        } else {
            // Starting over drops any stale offset and records the bucket and object for this
            // path, so the check above works next time.
            cache.removeFileContext(key);
            cache.saveBreakUploadToken(key, new BreakUploadToken(bucket, object, token));
        }

        // lookup throws when it has no address, so the list is never empty here and the modulo
        // below never divides by zero.
        List<NosUploadAddress> addresses = lookup();
        int addressIndex = 0;
        // Counts failed attempts in a row and goes back to 0 after each accepted chunk.
        int failures = 0;
        boolean complete = false;
        while (!complete) {
            if (isCanceled()) {
                return null;
            }
            // Moves through the addresses in turn. With addresses A and B, repeated failures go to
            // A, B, A, while a success keeps the current address.
            NosUploadAddress address = addresses.get(addressIndex % addresses.size());
            // plan.isWithinLimit is sent as the chunk's complete flag, and the loop also needs it
            // to end.
            ChunkPlanner.ChunkPlan plan = ChunkPlanner.planChunk(address, config.getChunkSize(), MIN_CHUNK_SIZE,
                    MAX_CHUNK_SIZE, size - offset);
            // readFully needs the whole limit; a file shorter than offset plus limit fails the
            // upload with the validator's code.
            byte[] chunk = read(offset, plan.getLimit());
            int code;
            JSONObject answer = null;
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = HttpUtils.openConnection(chunkUrl(address, offset, plan.isWithinLimit(),
                        uploadContext), "POST");
                HttpUtils.configure(connection, config.getTimeoutMillis(), config.getTimeoutMillis(), null);
                connection.setRequestProperty("x-nos-token", token);
                if (!TextUtils.isEmpty(transToken)) {
                    connection.setRequestProperty("x-nos-trans-token", transToken);
                }
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setDoOutput(true);
                // Fixed-length streaming sends the chunk without buffering it and sets the exact
                // Content-Length.
                connection.setFixedLengthStreamingMode(chunk.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(chunk);
                }
                code = connection.getResponseCode();
                in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                // An error with no body gives a null stream, so answer stays null.
                String body = in == null ? null : HttpUtils.readStream(in);
                answer = com.netease.nimlib.argcheck.StringUtils.parseJsonObject(body);
            } catch (IOException e) {
                Logger2.w(TAG, "chunk at " + offset + " to " + address.getUrl() + " failed: " + e);
                code = CODE_TRANSPORT;
            } finally {
                HttpUtils.closeQuietly(in);
                if (connection != null) {
                    // Each chunk uses its own connection, closed here.
                    connection.disconnect();
                }
            }
            UploadResultType result = classifier.classify(code);
            // A success code whose body is not JSON is not accepted; it falls through and counts
            // as a failure of this chunk.
            if (result == UploadResultType.SUCCESS && answer != null) {
                // The server's context and offset win. Without them the old context stays and the
                // offset moves by the chunk length, so offset 0 plus a 1024-byte chunk gives 1024.
                uploadContext = answer.optString("context", uploadContext);
                offset = answer.optLong("offset", offset + chunk.length);
                // Ends only after a chunk sent with complete true brings the offset to the file
                // size.
                complete = plan.isWithinLimit() && offset >= size;
                failures = 0;
                // Saved after every accepted chunk, so a later run resumes at this offset.
                saveProgress(cache, key, uploadContext, offset, size);
                listener.onProgress(tag, offset, size);
                // Skips the address rotation, so the next chunk goes to the same address.
                continue;
            }
            Logger2.w(TAG, "chunk at " + offset + " answered " + code + " (" + result + ")");
            if (result == UploadResultType.NO_NETWORK) {
                // Fails without retrying and keeps the resume state, so the next run continues
                // from the saved offset.
                throw new UploadException(code, "no network");
            }
            if (result == UploadResultType.HTTP_4XX) {
                // the token or the upload context is refused: what is kept can't be resumed
                cache.removeFileContext(key);
                // The token is dropped as well, so the next run starts fresh and saves a new one.
                cache.removeBreakUploadToken(key);
                throw new UploadException(code, "upload refused: " + (answer == null ? code : answer));
            }
            // The increment comes first. With retryCount 2, the third failure in a row gives 3 > 2
            // and ends the upload; with 0, the first failure does.
            if (++failures > retryCount) {
                throw new UploadException(code, "chunk at " + offset + " failed " + failures + " times");
            }
            // The same offset is tried again on the next address.
            addressIndex++;
        }
        // Clearing both entries makes a later upload of the same path start from 0.
        cache.removeFileContext(key);
        cache.removeBreakUploadToken(key);
        // Without a CDN domain, the base is the address that took the last chunk, since success
        // doesn't advance addressIndex.
        String base = TextUtils.isEmpty(nosCdnDomain) ? addresses.get(addressIndex % addresses.size()).getUrl() : nosCdnDomain;
        return base + "/" + bucket + "/" + object;
    }

    private void saveProgress(NosUploadCache cache, String key, String uploadContext, long offset, long size) {
        JSONObject fileContext = new JSONObject();
        com.netease.nimlib.argcheck.JsonHelper.put(fileContext, "context", uploadContext);
        com.netease.nimlib.argcheck.JsonHelper.put(fileContext, "offset", offset);
        com.netease.nimlib.argcheck.JsonHelper.put(fileContext, "size", size);
        // The modification time lets the resume check see that the file changed.
        com.netease.nimlib.argcheck.JsonHelper.put(fileContext, "modified", file.lastModified());
        cache.saveFileContext(key, fileContext.toString());
    }

    private String chunkUrl(NosUploadAddress address, long offset, boolean complete, String uploadContext)
            throws IOException {
        // Bucket and object are encoded as path parts. A middle chunk at 1024 gives
        // ".../bucket/object?offset=1024&complete=false&version=1.0".
        StringBuilder url = new StringBuilder(address.getUrl()).append('/').append(URLEncoder.encode(bucket, "UTF-8"))
                .append('/').append(URLEncoder.encode(object, "UTF-8"))
                .append("?offset=").append(offset).append("&complete=").append(complete).append("&version=1.0");
        // The first chunk of a fresh upload has no context, so the parameter is left out.
        if (!TextUtils.isEmpty(uploadContext)) {
            url.append("&context=").append(URLEncoder.encode(uploadContext, "UTF-8"));
        }
        return url.toString();
    }

    private byte[] read(long offset, int length) throws UploadException {
        byte[] chunk = new byte[length];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The file is opened again for each chunk and closed once the chunk is read.
            in.seek(offset);
            in.readFully(chunk);
            return chunk;
        } catch (IOException e) {
            throw new UploadException(com.netease.nimlib.net.nos.upload.util.UploadValidator.CODE_INVALID,
                    "read " + file + " failed", e);
        }
    }

    /**
     * The upload addresses for this app key and bucket: the cached ones while valid, else a new
     * lookup. A failed lookup or one without addresses fails the upload.
     */
    private List<NosUploadAddress> lookup() throws UploadException {
        UploadContext uploadContext = UploadContextFactory.create(null, bucket);
        // Tasks whose upload context gives the same cache key share one lookup.
        Object cacheKey = uploadContext.getCacheKey();
        Object[] cached = LBS_CACHE.get(cacheKey);
        long now = System.currentTimeMillis();
        // cached[0] is the entry and cached[1] the time it was fetched; the entry decides whether
        // it is still valid at now.
        if (cached != null && ((UploadCacheEntry) cached[0]).isValid(now, (Long) cached[1])) {
            return ((UploadCacheEntry) cached[0]).getAddresses();
        }
        String url = TextUtils.isEmpty(lbsUrl)
                ? AppServiceConfigFactory.forRegion(SdkConfig.getOptions().appServiceRegion).getImNosLbs()
                : lbsUrl;
        JSONObject response;
        try {
            // Any exception from the fetch, runtime ones included, becomes CODE_LBS_FAILED with
            // the URL in the message.
            response = new NosLbsClient().fetch(uploadContext, url, config.getTimeoutMillis());
        } catch (Exception e) {
            throw new UploadException(CODE_LBS_FAILED, "upload address lookup failed: " + url, e);
        }
        List<NosUploadAddress> addresses = new ArrayList<>();
        JSONArray upload = response.optJSONArray("upload");
        // A missing "upload" array gives an empty list, and entries that fromJson rejects are
        // skipped.
        for (int i = 0; upload != null && i < upload.length(); i++) {
            NosUploadAddress address = NosUploadAddress.fromJson(upload.optJSONObject(i));
            if (address != null) {
                addresses.add(address);
            }
        }
        NosUploadLbsConfig lbsConfig = NosUploadLbsConfig.fromJson(response.optJSONObject("config"));
        UploadCacheEntry entry = new UploadCacheEntry(uploadContext.getCacheKey(), addresses, lbsConfig,
                lbsConfig.getCacheTtlMillis());
        // A lookup without addresses is not cached, so the next upload asks again.
        if (!entry.hasAddresses()) {
            throw new UploadException(CODE_LBS_FAILED, "upload address lookup gave no address: " + response);
        }
        // Stored with the time taken before the request, so the TTL counts from then.
        LBS_CACHE.put(cacheKey, new Object[]{entry, now});
        // Callers get a read-only view of the entry's addresses.
        return Collections.unmodifiableList(entry.getAddresses());
    }
}
