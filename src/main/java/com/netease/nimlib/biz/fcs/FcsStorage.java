package com.netease.nimlib.biz.fcs;

/**
 * Storage of the FCS files for one scenario, as the service provider hands it out.
 */
public interface FcsStorage {
}
