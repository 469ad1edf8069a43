// Stand-in for a media3 state-update function (renamed state.StateUpdater): gives the new state
// from the current one.
package state;

public interface StateUpdater {
    Object transform(Object state);
}
