package com.netease.nimlib.chatroom.a;

/**
 * A renamed SDK class known only from SwitchRunnable kind 18, which posts a_2 and runs c on it.
 * The step's body is lost and nothing in the tree builds one, so c does nothing.
 */
public class a_2 {

    public static void c(a_2 target) {
    }
}
