/*
 * A request as the handlers that answer its caller see it: the context the answer goes to.
 */
package com.netease.nimlib.biz.request;

public interface Request {

    /**
     * The caller's context (a Transaction for the calls that wait on one); null when none.
     */
    Object getTransaction();

    /**
     * True for a request made through the V2 API (its answer goes out as V2 events too).
     */
    boolean isFromV2();
}
