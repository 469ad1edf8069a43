package com.netease.nimlib.biz.fcs;

/**
 * An upload task the FCS plugin runs and cancels.
 */
public interface FcsUploadTask {
}
