// Stand-ins for media3's closed-caption helper and track output (renamed app.captions): a sample's
// caption bytes, read to its end, go to each output with the sample's time.
package app.captions

import app.media.ByteReader

fun interface TrackSink {
    fun sampleData(timeUs: Long, bytes: ByteArray)
}

object CaptionReader {
    @JvmStatic
    fun consume(timeUs: Long, data: ByteReader, outputs: Array<TrackSink>) {
        val bytes = data.readBytes(data.bytesLeft())
        for (output in outputs) output.sampleData(timeUs, bytes)
    }

    @JvmStatic
    fun consumeUserData(timeUs: Long, data: ByteReader, outputs: Array<TrackSink>) {
        consume(timeUs, data, outputs)
    }
}
