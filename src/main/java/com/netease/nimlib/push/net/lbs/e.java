package com.netease.nimlib.push.net.lbs;

/**
 * A renamed SDK class known only from SwitchRunnable kind 22, which posts e and runs f on it.
 * The step's body is lost and nothing in the tree builds one, so f does nothing.
 */
public class e {

    public static void f(e target) {
    }
}
