package app.bootstrap;

import actions.IndexedAction;

import state.StateObserver;
import state.StateSnapshot;
import state.StateSource;

import app.bridge3.ThreadUtils;

public abstract class AppBootstrap {

    public static volatile StateSnapshot instance;

    // Registers an observer on the shared state source when this class loads.
    static {
        // Runs once, on first use of this class. No observer exists before that point.
        StateSource.INSTANCE.observable.addObserver(
                ThreadUtils.defaultExecutor(),
                new StateObserver(
                        new IndexedAction(5),
                        1
                )
        );
    }

}
