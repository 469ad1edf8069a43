// Stand-in: a renamed alias of the Flutter embedding's MethodChannel.Result, joined to it as a
// subtype; every result the stand-in engine hands a channel handler is one. delegate is the result
// it hands its answers on to.
package app.plugin;

import io.flutter.plugin.common.MethodChannel;

public interface ChannelResult extends MethodChannel.Result {
    MethodChannel.Result getDelegate();
}
