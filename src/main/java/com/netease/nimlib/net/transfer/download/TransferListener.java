package com.netease.nimlib.net.transfer.download;

/**
 * Listens to one download.
 */
public interface TransferListener {
}
