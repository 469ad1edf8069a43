// Stand-ins for a camera plugin's Pigeon types (renamed bridge.*): a state with its type, the state
// types, and the error that carries its own code, message and details back to Dart.
package bridge

class TypedState(val state: Any?, val type: StateType)

enum class StateType { CAMERA_STATE, ZOOM_STATE }

class BridgeError(val code: String, val errorMessage: String?, val details: Any?) : Throwable(errorMessage)
