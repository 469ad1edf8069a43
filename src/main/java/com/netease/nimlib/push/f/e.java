package com.netease.nimlib.push.f;

/**
 * A renamed SDK class known only from SwitchRunnable kind 20, which runs c on a d_2. The step's
 * body is lost and nothing in the tree builds a d_2, so c does nothing.
 */
public class e {

    public static void c(d_2 target) {
    }
}
