// Stand-in: a renamed alias of the Flutter embedding's MethodChannel.Result, joined to events.EventSink.
package j5

typealias p_2 = events.EventSink
