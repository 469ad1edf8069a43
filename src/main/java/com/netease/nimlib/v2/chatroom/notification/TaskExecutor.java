/*
 * Runs the chat-room queue notices on the chat-room notification handler, in the order they were
 * posted, after the room's other notices posted before them.
 */
package com.netease.nimlib.v2.chatroom.notification;

final class TaskExecutor {
    private TaskExecutor() {
    }

    static void execute(Runnable runnable) {
        ChatroomNotificationCenter.post(runnable);
    }
}
