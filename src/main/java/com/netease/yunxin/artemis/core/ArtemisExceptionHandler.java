/*
 * Uncaught exception handler that logs the throwable through ArtemisLogger, ignoring any throwable
 * that is null or has no message.
 */
package com.netease.yunxin.artemis.core;

public final class ArtemisExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        if (throwable != null && throwable.getMessage() != null) {
            ArtemisLogger.log("artemis throw exception:" + throwable);
        }
    }
}
