// Stand-in for the library object a TaskDispatcher of kind 1 was made from (renamed
// app.bridge.DispatcherSource). The dispatcher reads nothing from it.
package app.bridge;

public interface DispatcherSource {
}
