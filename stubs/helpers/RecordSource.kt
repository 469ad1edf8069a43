// Stand-in for a library's record source (renamed helpers.RecordSource): a snapshot of its records.
package helpers

import records.Record

interface RecordSource {
    fun getSnapshot(): Snapshot

    class Snapshot(val items: Iterable<Record>)
}
