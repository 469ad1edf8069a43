// Stand-in for media3's DefaultAnalyticsCollector / PlaybackStatsListener (renamed); the callers
// only pass it on.
package stats

class EventCollector
