/*
 * Reports the outcome of one WebSocket probe through a shared OnceResultCallback, so whichever
 * event arrives first (open, text or binary message, closing, closed or failure) sets the code and
 * message, and later events are dropped by the callback's once flag. Every handler counts down the
 * shared latch in finally, so the latch is decremented even when reporting throws. Most handlers
 * then close the connection through the requester; onClosing does not, and onClosed also shuts
 * down the requester's executor. The debug log list is shared with the callback, which appends to
 * it and formats it into the final message.
 */
package com.netease.yunxin.artemis.Network.websocket;

import app.dispatch.handlers.MultiRoleHandler;

import com.netease.yunxin.artemis.core.ParsedResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public final class WebSocketProbeListener extends WebSocketListener {
    /**
     * Log lines gathered during the probe; the callback formats the whole list into its result
     * message.
     */
    final ArrayList val$debugLog;
    final MultiRoleHandler val$requester;
    final OnceResultCallback val$resultCallback;
    /**
     * Counted down by each event that arrives, so several events can decrement it more than once.
     */
    final CountDownLatch val$latch;
    /**
     * Used only inside messages, where it is printed through ParsedResult.toString.
     */
    final ParsedResult val$result;

    public WebSocketProbeListener(MultiRoleHandler multiRoleHandler, OnceResultCallback onceResultCallback, ArrayList arrayList, CountDownLatch countDownLatch, ParsedResult parsedResult) {
        this.val$requester = multiRoleHandler;
        this.val$resultCallback = onceResultCallback;
        this.val$debugLog = arrayList;
        this.val$latch = countDownLatch;
        this.val$result = parsedResult;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        long time;
        long time2;
        try {
            time = new Date().getTime();
            // Added to the log directly, so this line comes before the "notifyResult onOpen done"
            // line that notifyResult appends.
            arrayList.add(String.format(Locale.ENGLISH, "onOpen %s %d", new Object[]{response, Long.valueOf(time)}));
            time2 = new Date().getTime();
            OnceResultCallback.notifyResult(onceResultCallback, 200, true, "onOpen done " + response + " " + time2, arrayList);
        } catch (Throwable e) {
            // Reached only if building the log line or timestamps throws, since notifyResult
            // catches its own errors.
            OnceResultCallback.notifyResult(onceResultCallback, -103, false, String.format(Locale.ENGLISH, "onOpen error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
            // Closing here ends the probe right after the first event is reported.
            this.val$requester.closeConnectionQuietly();
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        try {
            OnceResultCallback.notifyResult(onceResultCallback, 200, true, "onMessage text: ".concat(text), arrayList);
        } catch (Throwable e) {
            OnceResultCallback.notifyResult(onceResultCallback, -104, false, String.format(Locale.ENGLISH, "onMessage text error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
            this.val$requester.closeConnectionQuietly();
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, ByteString byteString) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        try {
            // The binary payload is not included; the message shows the probe target instead.
            OnceResultCallback.notifyResult(onceResultCallback, 200, true, "onMessage bytes : " + this.val$result, arrayList);
        } catch (Throwable e) {
            OnceResultCallback.notifyResult(onceResultCallback, -106, false, String.format(Locale.ENGLISH, "onMessage bytes error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
            this.val$requester.closeConnectionQuietly();
        }
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        try {
            // The close code from the other side becomes the result code with success false, for
            // example 1000 on a normal close, unless an earlier event already reported.
            OnceResultCallback.notifyResult(onceResultCallback, code, false, "onClosing: " + this.val$result + " " + code + " " + reason, arrayList);
        } catch (Throwable e) {
            OnceResultCallback.notifyResult(onceResultCallback, -106, false, String.format(Locale.ENGLISH, "onClosing error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
        }
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        try {
            OnceResultCallback.notifyResult(onceResultCallback, code, false, "onClosed: " + this.val$result + " " + code + " " + reason, arrayList);
        } catch (Throwable e) {
            OnceResultCallback.notifyResult(onceResultCallback, -107, false, String.format(Locale.ENGLISH, "onClosing error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
            this.val$requester.closeConnectionQuietly();
            // Only this handler shuts down the requester's executor, and it does so after the
            // connection is closed.
            MultiRoleHandler.shutdownExecutor(this.val$requester);
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        ArrayList arrayList = this.val$debugLog;
        OnceResultCallback onceResultCallback = this.val$resultCallback;
        try {
            // Code -108 marks transport failure; the text includes the target, the throwable and
            // the HTTP response, which OkHttp may pass as null.
            OnceResultCallback.notifyResult(onceResultCallback, -108, false, String.format(Locale.ENGLISH, "onFailure: %s %s %s", new Object[]{this.val$result, t, response}), arrayList);
        } catch (Throwable e) {
            OnceResultCallback.notifyResult(onceResultCallback, -109, false, String.format(Locale.ENGLISH, "onFailure error: %s", new Object[]{e}), arrayList);
        } finally {
            this.val$latch.countDown();
            this.val$requester.closeConnectionQuietly();
        }
    }
}
