// Stand-in for a Pigeon message (renamed app.protocol.ResultMessage): encodes as the list of its
// fields.
package app.protocol

class ResultMessage(val fields: List<Any?>) {
    fun encode(): List<Any?> = fields
}
