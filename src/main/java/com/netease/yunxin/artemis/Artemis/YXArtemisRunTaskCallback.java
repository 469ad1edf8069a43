package com.netease.yunxin.artemis.Artemis;

/**
 * Told when an artemis task has finished.
 */
public interface YXArtemisRunTaskCallback {
    void onCompleted(String result);
}
