/*
 * Masks URLs in text before it reaches the console log.
 */
package com.netease.nimlib.argcheck;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlMasker {

    /**
     * A scheme, "://", the host part up to the first '/', '?' or '#', then the rest of the URL up
     * to white space.
     */
    private static final Pattern URL = Pattern.compile("([a-zA-Z][a-zA-Z0-9+.-]*://[^/?#\\s]*)([/?#]\\S*)?");

    private UrlMasker() {
    }

    /**
     * Keeps each URL's scheme and host and replaces its path, query and fragment with "***". Text
     * outside URLs is kept. Null gives null.
     */
    public static String mask(CharSequence text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL.matcher(text);
        StringBuffer sb = new StringBuffer(text.length());
        while (matcher.find()) {
            String replacement = matcher.group(2) == null ? matcher.group(1) : matcher.group(1) + "/***";
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
