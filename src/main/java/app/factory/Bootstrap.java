/*
 * Registers an observer adapter wrapping a mode 3 ModeCallback on the shared ObserverRegistry,
 * tied to the default executor from ThreadUtils. This happens once, when the class is first
 * initialised.
 */
package app.factory;

import app.bridge.ModeCallback;

import app.bridge3.ThreadUtils;

import executor.TaskExecutor;

import registry.Logger;
import registry.ObserverAdapter;
import registry.ObserverRegistry;

public abstract class Bootstrap {
    /**
     * Volatile, so a value written by one thread is seen by others. Nothing in this class assigns
     * it.
     */
    public static volatile Logger logger;

    static {
        ObserverRegistry registry = ObserverRegistry.INSTANCE;
        TaskExecutor taskExecutor = ThreadUtils.defaultExecutor();
        ModeCallback callback = new ModeCallback(3);
        registry.observers.addObserver(taskExecutor, new ObserverAdapter(callback, 1));
    }
}
