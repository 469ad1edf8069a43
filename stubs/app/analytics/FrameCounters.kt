// Stand-in for media3's decoder counters (renamed app.analytics.FrameCounters): frames dropped and
// skipped.
package app.analytics

class FrameCounters {
    var droppedCount = 0
    var skippedCount = 0
}
