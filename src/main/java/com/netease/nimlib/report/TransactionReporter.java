/*
 * Records the start and the end of each V2 call in the SDK's log.
 */
package com.netease.nimlib.report;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.task.Transaction;

public final class TransactionReporter {

    /**
     * One shared instance, made when the class loads; the private constructor keeps it the only
     * one.
     */
    private static final TransactionReporter INSTANCE = new TransactionReporter();

    private TransactionReporter() {
    }

    public static TransactionReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Writes a debug line such as "start 7 svc/send sync=true", built from the transaction's
     * getters, so transaction must not be null.
     */
    public void reportStart(Transaction transaction) {
        Logger2.debug("TransactionReporter", "start " + transaction.getId() + " "
                + transaction.getServiceName() + "/" + transaction.getMethodName() + " sync=" + transaction.isSync());
    }

    /**
     * Logs the same id as reportStart, so the start and end lines of one call can be matched by
     * id; this line carries the result code instead of the sync flag.
     */
    public void reportEnd(Transaction transaction) {
        Logger2.debug("TransactionReporter", "end " + transaction.getId() + " "
                + transaction.getServiceName() + "/" + transaction.getMethodName() + " code=" + transaction.getCode());
    }
}
