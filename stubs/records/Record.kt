// Stand-in for a library's record item (renamed records.Record): the content it holds.
package records

class Record(val content: Any?)
