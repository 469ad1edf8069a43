package app.bridge;

import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.task.RequestContext;

/**
 * String helpers outlined from the app's code.
 */
public class StringUtils {
    protected StringUtils() {
    }

    /** Starts a text from a label, a value, a label, a value and a label, in that order. */
    public static StringBuilder build(String first, int firstValue, String second, int secondValue, String third) {
        return new StringBuilder().append(first).append(firstValue).append(second).append(secondValue).append(third);
    }

    /** The refusal for a value that has no way to be written; it names the value. */
    public static UnsupportedOperationException unsupported(Object value) {
        return new UnsupportedOperationException("cannot encode " + value);
    }

    /** Fails the request with the code and the message. */
    public static void replyError(V2NIMErrorCode code, RequestContext context, String message) {
        context.setError(code.getCode(), message).finish();
    }

    /** Fails the request with the code and the message. */
    public static void notifyError(V2NIMErrorCode code, RequestContext context, String message) {
        replyError(code, context, message);
    }

    /** The URL with the query separator and the value appended. */
    public static String appendQuery(String url, String separator, String value) {
        return url + separator + value;
    }

    /** Joins three texts in order. */
    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /** Joins three texts with the separator between them. */
    public static String joinWith(String separator, String first, String second, String third) {
        return first + separator + second + separator + third;
    }

    /** Joins five texts in order. */
    public static String concat(String first, String second, String third, String fourth, String fifth) {
        return first + second + third + fourth + fifth;
    }
}
