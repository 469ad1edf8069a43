package com.netease.nimlib.service;

/**
 * A renamed SDK class known only from SwitchRunnable kind 25, which posts NimService and runs a on it.
 * The step's body is lost and nothing in the tree builds one, so a does nothing.
 */
public class NimService {

    public static void a(NimService target) {
    }
}
