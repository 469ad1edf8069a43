package com.netease.nimlib.biz.request;

/**
 * Requests on their way to the link.
 */
public final class RequestDispatcher {

    private RequestDispatcher() {
    }

    /**
     * A request handed to a link's packer to be written.
     */
    public static class PendingRequest {
        public final BaseRequest request;

        public PendingRequest(BaseRequest request) {
            this.request = request;
        }
    }
}
