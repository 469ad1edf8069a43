// Stand-ins for media3's playback-stats pieces (renamed app.dispatch2): the stats a listener event
// adds to (dropped and skipped frames, the last loaded data type) and the moment an event is for.
package app.dispatch2

class StatsCollector {
    var totalDropped = 0
    var totalSkipped = 0
    var lastDataType = 0
}

class EventMoment
