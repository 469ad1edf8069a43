// Stand-in for media3's SubtitleExtractor (renamed), as the cue callback sees it: the samples kept,
// the seek time, and where a sample is written out.
package subtitle

interface SubtitleSampleWriter {
    val samples: MutableList<EncodedSample>
    val seekTimeUs: Long

    fun writeSample(sample: EncodedSample)
}
