/*
 * Builds one transcode for a session. It creates a media item for the source file with a single
 * resize effect, picks encoder settings from the device's AVC encoders, and writes video/avc and
 * audio/mp4a-latm to a timestamped cache file. Each encoder flag comes from its override, or from
 * applySettings when the override is null. The flag is then kept only if an installed encoder
 * supports it, and each choice is logged under "FlystarVideo". The transformer is stored on the
 * session before the timeout is armed and before h is run, so the timeout and finish can find and
 * stop this run.
 */
package app.bridge2

import M0.I_2
import M0.P_2

import T0.d0_2

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.Uri
import android.util.Log

import d2.l0_2
import d2.n0_2
import d2.t0_2

import java.io.File
import java.util.Collections
import java.util.Objects

import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList

/**
 * Runs one transcode on the UI thread, the looper the transformer starts on. Cancel, start
 * failure and timeout end the call through session.finish; completion events go to the
 * ProcessResult listener registered below.
 */
class VideoTranscodeTask(
    val session: VideoTranscodeSession,
    val videoFile: File,
    val targetSize: Pair<Int, Int>,
    val bitrate: Int,
    val videoInfo: VideoFrame,
    val applySettings: Boolean,
    val bitrateOverride: Boolean?,
    val cbrOverride: Boolean?,
    val levelId: Int
) : Runnable {
    override fun run() {
        val bitrate = bitrate
        val session = session
        // A cancel that arrives before this posted task runs ends the request here, before
        // anything is built.
        if (session.cancelled.get()) {
            session.finish("cancelled", "已取消", null)
            return
        }
        val settings = applySettings
        // A null override falls back to applySettings: settings true with cbrOverride false gives
        // wantBitrate true and wantCbr false.
        val wantBitrate = bitrateOverride ?: settings
        val wantCbr = cbrOverride ?: settings
        val handler = session.handler
        val androidContext = session.activity
        // If the request was already answered or finished, the task quits without replying.
        if (session.resultCallback == null || session.finished.get()) return
        val outputFile = File(androidContext.cacheDir, "flystar_vout_${System.currentTimeMillis()}.mp4")
        // The millisecond timestamp makes the name unique per run; any leftover file with that
        // name is removed first.
        if (outputFile.exists()) outputFile.delete()
        session.outputFile = outputFile
        val (targetWidth, targetHeight) = targetSize
        val resizeEffect = d0_2.g(targetWidth, targetHeight)
        val uri = Uri.fromFile(videoFile)
        I_2.g
        val clippingBuilder = M0.A_2()
        ImmutableList.of<Any>()
        ImmutableList.of<Any>()
        val subtitleConfigs = Collections.EMPTY_LIST
        val headers = ImmutableList.of<Any>()
        val liveBuilder = M0.D_2()
        val requestMetadata = M0.G_2.a
        val localConfig = if (uri != null) {
            M0.F_2(uri, null, null, subtitleConfigs, headers, -9223372036854775807L)
        } else {
            null
        }
        val clippingConfig = M0.C_2(clippingBuilder)
        val liveConfig = M0.E_2(liveBuilder)
        val mediaMetadata = M0.L_2.B_3
        val mediaItem = I_2("", clippingConfig, localConfig, liveConfig, mediaMetadata, requestMetadata)
        val itemBuilder = d2.x_2()
        itemBuilder.a = mediaItem
        itemBuilder.d = if (localConfig == null) -9223372036854775807L else P0.L_2.P(localConfig.e)
        itemBuilder.e = -2147483647
        itemBuilder.f = d2.E_2.c
        itemBuilder.g = N0.x_2.a
        val videoEffects = ImmutableList.of(resizeEffect)
        // Replaces the f set above with a value built from an empty list and the resize effect
        // list.
        itemBuilder.f = d2.E_2(emptyList(), videoEffects)
        val editedItem = d2.y_2(itemBuilder)
        val encoderBuilder = d2.s_2(androidContext)
        // Plain mode skips capability probing and builds settings from the untouched builder.
        val encoderSettings = if (!settings) {
            Log.i("FlystarVideo", "video_encoder_settings apply=0 reason=plain")
            d2.s_2(encoderBuilder)
        } else {
            // Only level ids 31 and 41 give a cap (512 and 4096); any other id turns the level
            // setting off.
            val profileLevelCap = when (levelId) {
                31 -> 512
                41 -> 4096
                else -> null
            }
            // If the codec list cannot be read, attempts is empty, which leads to the
            // "unsupported" branch below.
            val codecInfos = try {
                MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            } catch (_: Exception) {
                null
            }
            // One entry per AVC encoder describing what it supports
            val attempts = codecInfos?.mapNotNull { codec ->
                if (!codec.isEncoder) return@mapNotNull null
                // Non-encoders and encoders without an AVC type are skipped. An encoder whose
                // capability query throws is dropped on its own.
                val mime = codec.supportedTypes.firstOrNull { it.equals("video/avc", ignoreCase = true) }
                    ?: return@mapNotNull null
                try {
                    val caps = codec.getCapabilitiesForType(mime)
                    // Records three facts per encoder: CBR support, whether the bitrate is in
                    // range, and High profile at a level of at least the cap.
                    EncoderConfig(
                        caps.encoderCapabilities?.isBitrateModeSupported(
                            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
                        ) == true,
                        caps.videoCapabilities?.bitrateRange?.contains(bitrate) == true,
                        profileLevelCap != null &&
                            caps.profileLevels?.any { (it.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) && (it.level >= profileLevelCap) } == true
                    )
                } catch (_: Exception) {
                    null
                }
            } ?: emptyList()
            // A feature counts as supported when at least one encoder has it.
            val cbrSupported = attempts.any { it.cbr }
            val bitrateSupported = attempts.any { it.rate }
            val bothSupported = attempts.any { it.rate && it.cbr }
            val levelOk = profileLevelCap != null && attempts.any { it.profileLevel }
            var useCbr = wantCbr && cbrSupported
            val useBitrate = wantBitrate && bitrateSupported
            // If no single encoder has both features, bitrate wins. For example, encoder A has CBR
            // only and B has the bitrate only: both wanted flags are true, bothSupported is false,
            // so useCbr becomes false.
            if (useBitrate && useCbr && !bothSupported) useCbr = false
            val matchingEncoders = attempts.filter { (!useCbr || it.cbr) && (!useBitrate || it.rate) }
            // The level is judged only among encoders matching the chosen CBR and bitrate flags,
            // so the log can show caps_profile_level=1 while no level is applied.
            val useLevel = profileLevelCap != null && matchingEncoders.any { it.profileLevel }
            // With nothing applicable, the settings are built from the untouched builder, as in
            // plain mode.
            if (!useCbr && !useBitrate && !useLevel) {
                Log.i(
                    "FlystarVideo",
                    "video_encoder_settings apply=0 reason=unsupported caps_bitrate_supported=${if (bitrateSupported) "1" else "0"} caps_profile_level=${if (levelOk) "1" else "0"}"
                )
                d2.s_2(encoderBuilder)
            } else {
                // Used only in the log line.
                val appliedBitrate = if (useBitrate) bitrate else 0
                val profileName = if (useLevel) "High" else "-"
                val levelName = if (!useLevel) "-" else when (levelId) {
                    41 -> "4.1"
                    31 -> "3.1"
                    else -> "-"
                }
                Log.i(
                    "FlystarVideo",
                    "video_encoder_settings apply=1 bitrate=$appliedBitrate cbr=${if (useCbr) "1" else "0"} profile=$profileName level=$levelName caps_bitrate_supported=${if (bitrateSupported) "1" else "0"} caps_profile_level=${if (levelOk) "1" else "0"}"
                )
                // Options that are not used are passed as -1; the second argument is 2 with CBR
                // and 1 otherwise.
                encoderBuilder.c = t0_2(
                    if (useBitrate) bitrate else -1,
                    if (useCbr) 2 else 1,
                    if (useLevel && profileLevelCap != null) MediaCodecInfo.CodecProfileLevel.AVCProfileHigh else -1,
                    if (useLevel && profileLevelCap != null) profileLevelCap else -1,
                    1.0f,
                    -1,
                    -1,
                    -1L,
                    -1,
                    -1,
                    -1
                )
                d2.s_2(encoderBuilder)
            }
        }
        val builder = l0_2(androidContext)
        val videoMime = P_2.n("video/avc")
        // Guava's checkArgument throws IllegalArgumentException with the formatted message when
        // the check is false.
        Preconditions.checkArgument(P_2.m(videoMime), "Not a video MIME type: %s", videoMime)
        builder.c = videoMime
        val audioMime = P_2.n("audio/mp4a-latm")
        Preconditions.checkArgument(P_2.i(audioMime), "Not an audio MIME type: %s", audioMime)
        builder.b = audioMime
        builder.l = encoderSettings
        // Registered on builder.i before the transformer is constructed, so builder.i carries the
        // listener into it.
        val listener = ProcessResult(session, videoInfo, outputFile)
        builder.i.a(listener)
        val requested = builder.d
        val format: M1.f_2
        if (requested == null) {
            format = M1.f_2(0)
            format.a = -1
        } else {
            format = requested.a()
        }
        val requestedAudioMime = builder.b
        if (requestedAudioMime != null) {
            format.i(requestedAudioMime)
        }
        val requestedVideoMime = builder.c
        if (requestedVideoMime != null) {
            format.j(requestedVideoMime)
        }
        builder.d = format.b()
        val sampleAudioMime = builder.d.b
        val mimeSupport = builder.m
        if (sampleAudioMime != null) {
            val trackType = P_2.h(sampleAudioMime)
            // Guava's checkState throws IllegalStateException when builder.m's list for that track
            // type lacks the MIME type.
            Preconditions.checkState(mimeSupport.a.a(trackType).contains(sampleAudioMime), "Unsupported sample MIME type %s", sampleAudioMime)
        }
        val sampleVideoMime = builder.d.c
        if (sampleVideoMime != null) {
            val trackType = P_2.h(sampleVideoMime)
            Preconditions.checkState(mimeSupport.a.a(trackType).contains(sampleVideoMime), "Unsupported sample MIME type %s", sampleVideoMime)
        }
        val muxerSupport = builder.m
        Objects.toString(muxerSupport)
        val builtTransformer = n0_2(
            builder.a,
            builder.d,
            builder.e,
            builder.f,
            builder.g,
            builder.h,
            builder.i,
            builder.j,
            builder.k,
            builder.l,
            muxerSupport,
            builder.n,
            builder.o,
            builder.p,
            builder.q
        )
        // Stored before the timeout is armed. The timeout acts only while session.transformer is
        // still this instance, so a newer run or a cleared field (reportFailure sets it to null)
        // makes it do nothing.
        session.transformer = builtTransformer
        // Clears anything else queued through this handler, such as an earlier timeout, so only
        // this run's timeout remains.
        handler.removeCallbacksAndMessages(null)
        // Give up if the transcode has not finished after three minutes
        handler.postDelayed({
            if (session.transformer === builtTransformer) {
                session.finish("timeout", "视频处理失败，请换一条视频再发", null)
            }
        }, 180000L)
        try {
            // A synchronous exception here deletes the partial output and ends the request with
            // code "transcode" and the described cause chain.
            builtTransformer.h(editedItem, outputFile.absolutePath)
        } catch (e: Exception) {
            outputFile.delete()
            session.finish("transcode", "视频处理失败，请换一条视频再发", VideoTranscodeSession.describeError(e))
        }
    }
}
