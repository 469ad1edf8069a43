/*
 * Turns the value of an answer into the result its caller gets: a number when the value is one,
 * else the text.
 */
package com.netease.nimlib.v2.message.model.result;

public final class ResultConverter {

    private ResultConverter() {
    }

    public static Object convert(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
