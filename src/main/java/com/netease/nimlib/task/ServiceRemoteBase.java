/*
 * Gives remote service implementations shortcuts for finishing a request. A per-thread slot holds
 * the current RequestContext; setCurrent fills it and clearCurrent empties it. The report methods
 * without a request parameter finish whichever context is stored for the calling thread, so they
 * depend on setCurrent having run on that thread. The variants ending in To take the request
 * directly and ignore the slot.
 */
package com.netease.nimlib.task;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.v2.invocation.ServiceImpl;

/**
 * V2 Remote 实现类的抽象基类
 * 
 * 提供结果回调的快捷方法，
 * 使用 ThreadLocal 存储当前线程的请求上下文。
 */
public abstract class ServiceRemoteBase implements ServiceImpl {

    /**
     * 当前线程的请求上下文
     */
    private static final ThreadLocal<RequestContext> currentRequest = new ThreadLocal<>();

    /**
     * 设置当前线程的请求上下文
     */
    public static final void setCurrent(RequestContext request) {
        currentRequest.set(request);
    }

    /**
     * 清除当前线程的请求上下文
     */
    public static final void clearCurrent() {
        currentRequest.remove();
    }

    /**
     * 获取当前请求上下文
     */
    public RequestContext getCurrent() {
        return currentRequest.get();
    }

    /**
     * Static twin of getCurrent for package code that has no instance.
     */
    static RequestContext current() {
        return currentRequest.get();
    }

    public RequestContext getRequestContext() {
        return getCurrent();
    }

    /**
     * 条件满足时记录日志，并以 MISUSE 错误结束当前请求
     *
     * @return 是否已报告错误
     */
    public boolean reportMisuse(String first, String second) {
        // When the check is disabled, nothing is logged, the request stays open and false is
        // returned, so the caller must carry on.
        if (SdkConfig.isMisuseCheckEnabled()) {
            Logger2.error("ServiceRemoteImpl", first + " " + second + " in V2");
            getCurrent().setResultCode(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE).finish();
            return true;
        }
        return false;
    }

    /**
     * 统一错误返回接口
     */
    public boolean reportError(int error_code, String error_desc) {
        // Every report method returns true, so a boolean handler can end with return
        // reportError(...).
        getCurrent().setError(error_code, error_desc).finish();
        return true;
    }

    /**
     * 统一错误返回接口
     */
    public boolean reportErrorTo(RequestContext request, int error_code, String error_description) {
        request.setError(error_code, error_description).finish();
        return true;
    }

    /**
     * 枚举类错误返回接口
     */
    public boolean reportErrorCode(V2NIMErrorCode errorCode) {
        getCurrent().setResultCode(errorCode).finish();
        return true;
    }

    /**
     * 统一成功返回接口
     */
    public boolean reportSuccess(Object result) {
        // Success is marked with result code 200 before the result is attached and the request
        // finished.
        getCurrent().setResultCode(200).setResult(result).finish();
        return true;
    }

    /**
     * 统一成功返回接口，作用于指定的请求上下文
     */
    public boolean reportSuccessTo(RequestContext request, Object result) {
        request.setResultCode(200).setResult(result).finish();
        return true;
    }

}
