/*
 * Outcome categories that ResponseClassifier assigns to upload response codes.
 */
package com.netease.nimlib.net.upload;

public enum UploadResultType {

    SUCCESS,
    NO_NETWORK,
    HTTP_4XX,
    HTTP_TRANSPORT_FAILURE,
    HTTP_5XX,
    BUSINESS_FAILURE
}
