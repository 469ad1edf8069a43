// Stand-in for media3's caption reader (renamed app.dispatch.handlers.CaptionHandler): the track
// outputs its captions go to.
package app.dispatch.handlers

class CaptionHandler(var outputs: Array<app.captions.TrackSink>)
