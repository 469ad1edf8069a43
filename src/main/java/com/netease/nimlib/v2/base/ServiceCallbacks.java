/*
 * Passes a V2 call's progress value, unchanged, to the caller's callback through static methods of
 * two nested holders that cannot be instantiated and behave the same.
 */
package com.netease.nimlib.v2.base;

import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;

/**
 * Hands a V2 call's progress to the caller's callback.
 */
public final class ServiceCallbacks {

    private ServiceCallbacks() {
    }

    public static final class ProgressForwarder {
        private ProgressForwarder() {
        }

        /**
         * A null callback drops the value, and no range check is made on progress.
         */
        public static void notifyProgress(V2NIMProgressCallback callback, int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    public static final class ProgressRelay {
        private ProgressRelay() {
        }

        public static void notifyProgress(V2NIMProgressCallback callback, int progress) {
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }
}
