// Stand-ins for renamed plugin and WorkManager holders in app.dispatch.handlers: a handler holding
// the result bytes are replied to, a channel holding its target (a result or an observable) and the
// track outputs it feeds, and a work token.
package app.dispatch.handlers

class ByteReplyHandler(var result: Any?)

class MessageChannel(var target: Any?) {
    var outputs: Array<app.captions.TrackSink> = emptyArray()
}

data class WorkToken(val workSpecId: String)
