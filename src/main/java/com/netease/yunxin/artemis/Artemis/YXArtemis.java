package com.netease.yunxin.artemis.Artemis;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.session.dispatch.MessageDispatcher;
import com.netease.yunxin.artemis.core.ArtemisExceptionHandler;
import com.netease.yunxin.artemis.core.ArtemisLogger;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the probe tasks of the started SDK. A task is the class named after its task name
 * ("websocket" runs YXArtemisWebsocket), made with the SDK's app key and context; it probes and
 * reports on the runner's thread, then its run-task callback (a MessageDispatcher) hands its name
 * to completeTask, which finishes it.
 */
public final class YXArtemis {

    private static final String TASK_PACKAGE = "com.netease.yunxin.artemis.ArtemisTask.YXArtemis";

    private static final Map<String, ArtemisTaskBase> running = new ConcurrentHashMap<>();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "YXArtemis");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(new ArtemisExceptionHandler());
        return thread;
    });

    private YXArtemis() {
    }

    /**
     * A task name with no task class throws ClassNotFoundException here, on the caller's thread.
     */
    public static void startTask(String taskName, int timeoutSec, JSONObject taskParams, String reportAddr, String deviceId) throws ReflectiveOperationException {
        String className = TASK_PACKAGE + Character.toUpperCase(taskName.charAt(0)) + taskName.substring(1);
        YXArtemisRunTaskCallback callback = new MessageDispatcher(0);
        ArtemisTaskBase task = (ArtemisTaskBase) Class.forName(className).getConstructors()[0].newInstance(
                SdkConfig.getAppKey(), null, taskName, timeoutSec, taskParams, null, null, 0, reportAddr,
                SdkConfig.getContext(), deviceId, callback);
        running.put(taskName, task);
        executor.execute(() -> {
            task.taskRun();
            task.aggregateResult();
            callback.onCompleted(taskName);
        });
    }

    /** Finishes the running task of the name; nothing when none runs. */
    public static void completeTask(String taskName) {
        ArtemisTaskBase task = taskName == null ? null : running.remove(taskName);
        if (task != null) {
            task.finishTask();
            ArtemisLogger.log("completeTask " + taskName + " code " + task.mCode);
        }
    }
}
