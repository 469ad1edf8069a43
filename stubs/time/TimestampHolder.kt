// Stand-in for a library's pair of times (renamed time.TimestampHolder): first and second.
package time

class TimestampHolder(val first: Long, val second: Long)
