// Stand-in: a renamed alias of the Flutter embedding's MethodChannel.Result, joined to it as a
// subtype; every result the stand-in engine hands a channel handler is one.
package methods;

import io.flutter.plugin.common.MethodChannel;

public interface MethodResult extends MethodChannel.Result {
}
