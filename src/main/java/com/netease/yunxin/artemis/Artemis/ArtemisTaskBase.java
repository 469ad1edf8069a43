package com.netease.yunxin.artemis.Artemis;

/**
 * One probe task: taskRun does the probe and sets mCode (0 = ok), aggregateResult reports it to
 * mReportAddr, finishTask releases what the task holds.
 */
public abstract class ArtemisTaskBase {
    protected final String mAppKey;
    protected final String mTaskName;
    protected final String mDeviceId;
    protected final String mReportAddr;
    protected int mCode;

    public ArtemisTaskBase(String appKey, String appSecret, String taskName, int timeoutSec,
                           String reportAddr, String deviceId, YXArtemisRunTaskCallback callback) {
        this.mAppKey = appKey;
        this.mTaskName = taskName;
        this.mReportAddr = reportAddr;
        this.mDeviceId = deviceId;
    }

    public abstract void taskRun();

    public abstract void aggregateResult();

    public abstract void finishTask();
}
