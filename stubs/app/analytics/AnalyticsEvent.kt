// Stand-in for one of media3's merged analytics-listener events (renamed): kind picks which
// listener callback it stands for.
package app.analytics

class AnalyticsEvent(val kind: Int)
