/*
 * The AI service's ids on the link: the requests this client sends, and the pushes that carry
 * the answers (a whole answer, or a stream's chunks and then its end as a whole answer).
 */
package com.netease.nimlib.biz.request.ai;

public final class AIServiceIds {

    public static final byte SERVICE_ID = 37;

    public static final byte USER_LIST = 1;
    public static final byte MODEL_CALL = 2;
    public static final byte CALL_RESULT = 3;
    public static final byte STREAM_CHUNK = 4;
    public static final byte STREAM_STOP = 5;

    private AIServiceIds() {
    }
}
