/*
 * Mutable Transaction for one proxied V2 call. It carries the target method and arguments, the
 * sync, blocking and priority flags, an id from IdGenerator, the caller's Looper when captured,
 * and a Response filled by the success and failure helpers. The proxy sets it up through chained
 * setters, the manager dispatches it by id, and the service side finishes it through complete() or
 * cancel(). The Transaction interface methods delegate to the builder-style methods of the same
 * meaning.
 */
package com.netease.nimlib.v2.invocation;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.task.IdGenerator;
import com.netease.nimlib.task.ObjectFormatter;
import com.netease.nimlib.task.Transaction;
import com.netease.nimlib.v2.V2Utils;

import java.lang.reflect.Method;

public class Invocation implements Transaction {

    private boolean sync;
    private boolean blocking;
    private int priority;

    /**
     * Set only for async calls, and consumed by getHandler.
     */
    private Looper looper;

    private int id;

    private InvocationManager manager;

    private int retries = 0;

    private int appId;

    private CallInfo call = new CallInfo();

    protected Response response = new Response();

    public Invocation(InvocationManager manager) {
        this.manager = manager;

        // This id is the key of the manager's pending map, so completion and cancel find their
        // entry through it.
        id = IdGenerator.nextId();
    }

    @Override
    public Transaction failCodeValue(int code) {
        return this.failWithCodeValue(code);
    }

    @Override
    public Transaction replyWith(Object reply) {
        return this.setReply(reply);
    }

    @Override
    public Transaction succeed(Object reply) {
        return this.succeedWith(reply);
    }

    @Override
    public Transaction failCode(int code, String message) {
        return this.failWithCode(code, message);
    }

    @Override
    public Transaction failErrorCode(V2NIMErrorCode code) {
        return this.failWithErrorCode(code);
    }

    @Override
    public Transaction failThrowable(Throwable throwable, boolean isServerThrowable) {
        return this.failWithThrowable(throwable, isServerThrowable);
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getKey() {
        // Holds "Service/method" once setMethod has run, and null before that.
        return call.name;
    }

    @Override
    public String getMethodName() {
        // Throws if called before setMethod, as do getServiceName and getMethod-based lookups.
        return call.method.getName();
    }

    @Override
    public Method getMethod() {
        return call.method;
    }

    @Override
    public Object[] getArgs() {
        return call.args;
    }

    @Override
    public String getServiceName() {
        return call.method.getDeclaringClass().getSimpleName();
    }

    /**
     * One-shot: the looper is cleared, so a second call returns null. It also returns null when no
     * looper was captured or its thread has ended.
     */
    @Override
    public Handler getHandler() {
        Handler h = null;
        if (looper != null && looper.getThread().isAlive()) {
            h = new Handler(looper);
        }
        looper = null;
        return h;
    }

    @Override
    public Object getReply() {
        return response.reply;
    }

    @Override
    public int getCode() {
        return response.code;
    }

    @Override
    public String getMessage() {
        return response.message;
    }

    @Override
    public boolean cancel() {
        return manager.cancelRequest(this);
    }

    @Override
    public void complete() {
        manager.completeRequest(this);
    }

    public Invocation captureLooper() {
        if (!sync) {
            // Looper.myLooper() is null on a thread without a looper, and then results go to the
            // manager's handler.
            looper = Looper.myLooper();
        }
        return this;
    }

    @Override
    public String toString() {
        try {
            return "Transaction: [id: " + id
                    + ", sync: " + sync
                    + ", priority: " + priority
                    + ",  " + call
                    + " " + response + "]";
        } catch (OutOfMemoryError oom) {
            return "Transaction{<oom while formatting>}";
        }
    }

    public Invocation failWithErrorCode(V2NIMErrorCode v2NIMErrorCode) {

        failWithCode(v2NIMErrorCode.getCode(), v2NIMErrorCode.getDescription());

        return this;
    }



    public static final class Response {
        int code;
        String message;
        Object reply;

        @Override
        public String toString() {
            try {
                return "Response{"
                        + "code=" + code
                        + ", reply=" + ObjectFormatter.format(reply)
                        + ", message='" + ObjectFormatter.format(message) + '\''
                        + '}';
            } catch (OutOfMemoryError oom) {
                return "Response{<oom while formatting>}";
            }
        }
    }

    public static final class CallInfo {
        Method method;
        Object[] args;

        String name;

        @Override
        public String toString() {
            return " method: " + name;
        }
    }

    public Invocation setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The description is looked up only in debug builds; release builds keep an empty message.
     * Because failWithCode keeps any message already set, a looked-up description applies only
     * when none was there.
     */
    public Invocation failWithCodeValue(int code) {

        if (SdkConfig.isDebugEnabled()) {
            V2NIMErrorCode v2NIMErrorCode = V2NIMErrorCode.fromCode(code);

            if (v2NIMErrorCode != null) {
                failWithCode(v2NIMErrorCode.getCode(), v2NIMErrorCode.getDescription());
            } else {

                //找不到这个value，没办法获取描述
                failWithCode(code, "");
            }
        } else {
            failWithCode(code, "");
        }

        return this;
    }

    public Invocation setMethod(Method method) {
        this.call.method = method;
        // The method must be stored first, since both name getters read call.method. For example,
        // method send declared on interface Foo gives "Foo/send".
        this.call.name = getServiceName() + "/" + getMethodName();

        return this;
    }

    public Invocation setArgs(Object[] args) {
        this.call.args = args;

        return this;
    }

    public Invocation setSync(boolean sync) {
        this.sync = sync;

        return this;
    }

    /**
     * The code is always replaced, but the first non-empty message wins. For example,
     * failWithThrowable followed by failWithCode keeps the throwable's text.
     */
    public Invocation failWithCode(int code, String message) {
        this.response.code = code;
        if (TextUtils.isEmpty(response.message)) {
            this.response.message = message;
        }
        return this;
    }

    public Invocation failWithThrowable(Throwable throwable, boolean isServerThrowable) {

        // The code depends only on whether the throwable came from the server. The throwable
        // itself becomes the reply, and a null throwable leaves any earlier message in place.
        response.code = V2Utils.resultCode(isServerThrowable);

        if (throwable != null) {
            response.message = throwable.toString();
        }

        response.reply = throwable;
        return this;
    }

    public Invocation setReply(Object object) {
        this.response.reply = object;
        return this;
    }

    public Invocation succeedWith(Object reply) {
        // 200 marks success, and any earlier message is left as it was.
        this.response.code = 200;
        this.response.reply = reply;

        return this;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * Returns Transaction rather than Invocation, so no Invocation setter can follow it in a
     * chain.
     */
    public Transaction setBlocking(boolean blocking) {
        this.blocking = blocking;

        return this;
    }
}
