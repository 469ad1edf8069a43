// Stands in for the native high-availability library's runtime hooks: the adapter through which
// the library asks the SDK for network state, logging, settings and library loading.
package com.netease.nim.highavailable;

import android.content.Context;

public final class HighAvailableRuntime {

    private static volatile Adapter adapter;

    private HighAvailableRuntime() {
    }

    public static void setAdapter(Adapter runtimeAdapter) {
        adapter = runtimeAdapter;
    }

    public static Adapter getAdapter() {
        return adapter;
    }

    public interface Adapter {
        boolean isNetworkConnected(Context context);

        boolean[] getIpSupport(Context context);

        int log(int level, String tag, String msg, Throwable tr);

        boolean printToLogcat();

        long getFcsMultipartUploadThresholdInBytes();

        ForceRefreshTask queryFcsForceRefreshTask();

        void markFcsForceRefreshTaskCompleted(ForceRefreshTask forceRefreshTask);

        boolean loadLibrary(String libraryName);

        boolean tlsHostnameVerificationFailureLogEnabled();

        boolean isIpv6Win(String linkTypeStr);
    }

    /** A forced refresh the SDK asks the library to run: the SDK's own task and its id. */
    public static final class ForceRefreshTask {
        private final Object rawTask;
        private final long id;

        public ForceRefreshTask(Object rawTask, long id) {
            this.rawTask = rawTask;
            this.id = id;
        }

        public Object getRawTask() {
            return rawTask;
        }

        public long getId() {
            return id;
        }
    }
}
