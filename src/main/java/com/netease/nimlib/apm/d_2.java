package com.netease.nimlib.apm;

/**
 * A renamed SDK class known only from SwitchRunnable kind 16, which posts d_2 and runs b on it.
 * The step's body is lost and nothing in the tree builds one, so b does nothing.
 */
public class d_2 {

    public static void b(d_2 target) {
    }
}
