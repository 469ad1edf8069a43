// Stand-ins for media3's sample reading pieces (renamed app.media): a byte buffer read from its
// position, and a consumer of a sample's bytes at a time.
package app.media

class ByteReader(val data: ByteArray) {
    var position = 0

    fun bytesLeft(): Int = data.size - position

    fun readBytes(length: Int): ByteArray {
        val bytes = data.copyOfRange(position, position + length)
        position += length
        return bytes
    }
}

fun interface SampleDataConsumer {
    fun onSample(timeUs: Long, data: ByteReader)
}
