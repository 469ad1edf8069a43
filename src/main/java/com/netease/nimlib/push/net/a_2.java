package com.netease.nimlib.push.net;

/**
 * A renamed SDK class known only from SwitchRunnable kind 21, which posts a_2 and runs m on it.
 * The step's body is lost and nothing in the tree builds one, so m does nothing.
 */
public class a_2 {

    public static void m(a_2 target) {
    }
}
