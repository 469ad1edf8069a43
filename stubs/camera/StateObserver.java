// Stand-in for CameraX's Observable.Observer (renamed camera.StateObserver): told each new value.
package camera;

public interface StateObserver {
    void onNewData(Object value);
}
