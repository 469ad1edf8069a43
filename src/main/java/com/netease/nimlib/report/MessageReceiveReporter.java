/*
 * Reports received messages to the ReportManager: one event with where they came from, how many
 * there were, whether they are QChat's, and each message's item.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.argcheck.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public final class MessageReceiveReporter {

    private MessageReceiveReporter() {
    }

    public static void report(List<?> items, String source, int count, boolean qchat) {
        JSONObject event = new JSONObject();
        JsonHelper.put(event, "event", "msgReceive");
        JsonHelper.put(event, "source", source);
        JsonHelper.put(event, "count", count);
        JsonHelper.put(event, "qchat", qchat);
        JsonHelper.put(event, "items", new JSONArray(items));
        ReportManager.getInstance().report(event);
    }
}
