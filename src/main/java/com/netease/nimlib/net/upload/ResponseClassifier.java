/*
 * Maps an upload response code to an UploadResultType, checking connectivity first, so any code
 * counts as NO_NETWORK while offline. The checks run in a fixed order, and specific codes are
 * tested before the ranges that contain them.
 */
package com.netease.nimlib.net.upload;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.NetworkUtils;

import java.net.HttpURLConnection;

public class ResponseClassifier {

    private final NetworkChecker networkChecker;

    /**
     * Uses the SDK application context for the connectivity check; the other constructor accepts
     * any NetworkChecker.
     */
    public ResponseClassifier() {
        this(new NetworkChecker() {
            @Override
            public boolean isConnected() {
                return NetworkUtils.isNetworkConnected(SdkConfig.getContext());
            }
        });
    }

    public ResponseClassifier(NetworkChecker networkChecker) {
        this.networkChecker = networkChecker;
    }

    public UploadResultType classify(int code) {
        if (!networkChecker.isConnected()) {
            return UploadResultType.NO_NETWORK;
        }
        if (code == HttpURLConnection.HTTP_OK) {
            return UploadResultType.SUCCESS;
        }
        // Tested before the 5xx range, so 520 is a business failure rather than HTTP_5XX.
        if (code == 520 || code == 600 || code == 699 || code == 10000 || code == 10001) {
            return UploadResultType.BUSINESS_FAILURE;
        }
        if (code >= 400 && code < 500) {
            return UploadResultType.HTTP_4XX;
        }
        if (code == 799 || code == 899 || code == 1099) {
            return UploadResultType.HTTP_TRANSPORT_FAILURE;
        }
        if (code >= 500 && code < 600) {
            return UploadResultType.HTTP_5XX;
        }
        // Anything else, such as 302, 0 or a negative code, is a business failure.
        return UploadResultType.BUSINESS_FAILURE;
    }

    public interface NetworkChecker {

        boolean isConnected();
    }
}
