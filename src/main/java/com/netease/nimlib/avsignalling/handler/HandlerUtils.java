/*
 * Static helpers that build strings with StringBuilder, write them through Logger2 or SdkLogger,
 * finish a RequestContext, or add entries to Y0_2 builders. The class is abstract and keeps no
 * state, so it is used only through its static methods. Most append helpers change the
 * StringBuilder passed in and then return or log its whole contents, so any text already in the
 * builder becomes part of the result. Several parameter names do not match the role they play, and
 * the order of the append calls decides the output.
 */
package com.netease.nimlib.avsignalling.handler;

import B.o_2;

import H.X0_2;
import H.Y0_2;
import H.Z0_2;
import H.b1_2;
import H.d1_2;

import R5.s_2;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.database.util.SqlUtil;
import com.netease.nimlib.log.SdkLogger;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.task.RequestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared string-building and logging helpers.
 */
public abstract class HandlerUtils {

    /**
     * message is escaped with SqlUtil.escape before it goes in, while the stringBuilder argument
     * is appended raw as a suffix; nothing is returned and the result stays in fromTag.
     */
    public static void appendValue(String message, StringBuilder fromTag, String stringBuilder) {
        fromTag.append(SqlUtil.escape(message)); // Appends a value from message using a utility.
        fromTag.append(stringBuilder); // Appends the suffix to the StringBuilder
    }

    /**
     * The whole builder is logged, not just message, so any earlier content appears in the log
     * line too.
     */
    public static void appendAndLogDebug(StringBuilder stringBuilder, String message, String fromTag) {
        stringBuilder.append(message); // Appends another message to the StringBuilder.
        Logger2.debug(fromTag, stringBuilder.toString()); // Logs the modified StringBuilder content with the tag "fromTag".
    }

    public static void appendBooleanAndLog(StringBuilder stringBuilder, boolean message, String fromTag) {
        stringBuilder.append(message); // Appends a string representation of the input.
        Logger2.debug(fromTag, stringBuilder.toString()); // Logs the modified StringBuilder content with the tag "fromTag".
    }

    /**
     * The text comes from message.getMessage(), which is appended as "null" when absent, while
     * throwable is the one attached to the log entry; the two may be different objects.
     */
    public static void appendAndLogError(Throwable message, StringBuilder stringBuilder, String fromTag, Throwable throwable) {
        stringBuilder.append(message.getMessage()); // Appends the exception message to the StringBuilder.
        Logger2.error(fromTag, stringBuilder.toString(), throwable); // Logs the modified StringBuilder content and the exception.
    }

    /**
     * Integer.hashCode(a) equals a, so this is (a + b) * multiplier with int overflow wrapping;
     * e.g. (3, 4, 31) gives 217.
     */
    public static int hashCombine(int a, int b, int multiplier){
        return (Integer.hashCode(a) + b) * multiplier;
    }

    /**
     * Logs message followed by timeDiff, but returns earlierTimestamp minus laterTimestamp, which
     * does not use timeDiff; e.g. (5, 100, "d=", 40) logs "d=5" and returns 60.
     */
    public static long logAndDiff(long timeDiff, long earlierTimestamp, String message, long laterTimestamp) {
        SdkLogger.logLine(new StringBuilder(message).append(timeDiff).toString());
        return earlierTimestamp - laterTimestamp;
    }

    public static Y0_2 appendAndAddEntry(
            b1_2 source,
            Z0_2 additional,
            Y0_2 tempEntryBuilder,
            ArrayList results,
            Y0_2 entry
    ) {
        // The f3.g_2.i value built from source and additional with d1_2.e goes into
        // tempEntryBuilder, while results receives entry; a fresh Y0_2 is returned for the caller
        // to fill next.
        tempEntryBuilder.a(
                f3.g_2.i(
                        source,
                        additional,
                        d1_2.e
                )
        );
        results.add(entry);
        return new Y0_2();
    }

    /**
     * Adds the given builder to results and returns a new empty one, so the caller must switch to
     * the returned instance.
     */
    public static Y0_2 addAndReturnNew(ArrayList results, Y0_2 entryBuilder) {
        results.add(entryBuilder);
        return new Y0_2();
    }

    public static String concatStringInt(int x, String y) {
        return new StringBuilder(y).append(x).toString();
    }

    public static String joinWithInt(int x, String y, String z) {
        return new StringBuilder(y).append(x).append(z).toString();
    }

    /**
     * Output order is throwable, then z's toString, then x, then y; e.g. ("err: ", "a", "b", ex)
     * gives "err: " + ex + "ab".
     */
    public static String joinWithThrowable(String throwable, String x, String y, Throwable z) {
        return new StringBuilder(throwable).append(z).append(x).append(y).toString();
    }

    public static String appendValueAndReturn(String value, StringBuilder builder, String suffix) {
        builder.append(SqlUtil.escape(value));
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendWithChar(StringBuilder x, String y, char z) {
        x.append((y));
        x.append(z);
        return x.toString();
    }

    /**
     * The int is appended before the string, despite the parameter order: a builder holding "n="
     * with ("!", 5) gives "n=5!".
     */
    public static String appendIntAndString(StringBuilder x, String y, int z) {
        x.append((z));
        x.append(y);
        return x.toString();
    }

    public static String appendBoth(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The list is appended through its toString, e.g. "[1, 2]", followed by the delimiter.
     */
    public static String appendListAndChar(StringBuilder stringBuilder, List elements, char delimiter) {
        stringBuilder.append(elements);
        stringBuilder.append(delimiter);
        return stringBuilder.toString();
    }

    public static String appendBoolAndChar(StringBuilder stringBuilder, boolean flag, char delimiter) {
        stringBuilder.append(flag);
        stringBuilder.append(delimiter);
        return stringBuilder.toString();
    }

    public static String appendErrorMessage(Throwable throwable, StringBuilder builder) {
        builder.append(throwable.getMessage());
        return builder.toString();
    }

    /**
     * This and the next two helpers return the builder, not a String, so callers can keep
     * appending.
     */
    public static StringBuilder newBuilderWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append((value)).append(suffix);
    }

    public static StringBuilder newBuilderWithLong(String param, long value, String suffix) {
        return new StringBuilder(param).append((value)).append(suffix);
    }

    public static StringBuilder newBuilderWithStrings(String prefix, String content, String suffix) {
        return new StringBuilder(prefix).append(content).append(suffix);
    }

    public static void appendIntPairs(int value1, int value2, String separator1, String separator2, StringBuilder builder) {
        builder.append((value1));
        builder.append(separator1);
        builder.append((value2));
        builder.append(separator2);
    }

    /**
     * part1 is added first, then the f3.g_2.i value from source, data and part2.
     */
    public static void addTwoParts(Y0_2 target, d1_2 part1, b1_2 source, Z0_2 data, X0_2 part2) {
        target.a(part1);
        target.a(f3.g_2.i(source, data, part2));
    }

    /**
     * Both entries use d1_2.e as the third argument and are added in source1, then source2 order.
     */
    public static void addPairEntries(b1_2 source1, Z0_2 data1, Y0_2 target, b1_2 source2, Z0_2 data2) {
        X0_2 variant = d1_2.e;
        target.a(f3.g_2.i(source1, data1, variant));
        target.a(f3.g_2.i(source2, data2, variant));
    }

    /**
     * Copies the event's result code onto the context and finishes it in one chained call.
     */
    public static void sendResult(BaseEvent baseEvent, RequestContext requestContext) {
        requestContext.setResultCode(baseEvent.getResultCode()).finish();
    }

    /**
     * Logs "<caller><what>" as an error under the tag.
     */
    public static void logWithTag(String caller, String what, String tag) {
        Logger2.error(tag, caller + what);
    }

    /**
     * Fails the request as an invalid parameter: "<prefix><value>".
     */
    public static void notifyInvalidParam(String prefix, String value, RequestContext requestContext, int code) {
        // The log line always uses the fixed tag "HandlerUtils"; the same text becomes the error
        // message, with code as the error code.
        Logger2.error("HandlerUtils", prefix + value);
        requestContext.setError(code, prefix + value).finish();
    }

    /**
     * The serial id comes from the header, and the tag is logged in a separate SdkLogger call
     * after the packet line.
     */
    public static void logPacketInfo(PacketHeader packet, int length, String type, ArrayList data, String fromTag) {
        SdkLogger.logPacket(length, packet.getSerialId(), type, data);
        SdkLogger.logTag(fromTag);
    }

    public static void logLongConcat(String prefix, long value, String suffix, String fromTag) {
        Logger2.debug(fromTag, new StringBuilder((prefix)).append((value)).append(suffix).toString());
    }

    /**
     * Wraps message in a new o_2 and passes it to b0 on the client.
     */
    public static void sendMessage(String message, s_2 client) {
        client.b0(new o_2((message)));
    }

    /**
     * counter is passed as the first argument of setResult, together with prefix followed by
     * suffix, and then the context is finished.
     */
    public static void sendConcatenated(String prefix, String suffix, RequestContext requestContext, int counter) {
        requestContext.setResult(counter, new StringBuilder((prefix)).append(suffix).toString()).finish();
    }

    /**
     * Logs at warn level, unlike the debug helpers above.
     */
    public static void logConcat(String prefix, String content, String tag) {
        Logger2.warn((tag), (prefix + content));
    }

}
