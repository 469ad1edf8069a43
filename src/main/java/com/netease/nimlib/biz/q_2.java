package com.netease.nimlib.biz;

/**
 * A renamed SDK class known only from SwitchRunnable kind 17, which posts q_2 and runs e on it.
 * The step's body is lost and nothing in the tree builds one, so e does nothing.
 */
public class q_2 {

    public static void e(q_2 target) {
    }
}
