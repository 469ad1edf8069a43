/*
 * Implements several single-method interfaces in one class, and the constructor's kind value
 * chooses which behavior apply, transform, createExtractors and onError perform;
 * onSurfaceRequested and onMethodCall ignore kind. The largest paths are apply's kinds 19 and 20.
 * Kind 19 rebuilds a CueData from a Bundle, and kind 20 flattens a CueData into a Bundle,
 * including its styled-text spans and its bitmap as PNG bytes. The span type codes 1 to 4 that
 * kind 20 writes are the codes kind 19 reads back, so the two must change together. Other kinds
 * return a field, map an unset timestamp to zero, wrap a Processor, or turn message types and
 * numbers into strings.
 */
package app.bridge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.view.Surface
import app.bridge3.ChattingAccounts
import app.bridge3.ThreadUtils
import app.bridge3.Verify
import app.common.Converter
import app.dispatch2.ProcessorWrapper
import app.function.Mapper
import app.media.common.ProcessingException
import app.media.container.ContainerExtractor
import app.media.effect.ErrorListener
import app.media.extractor.Extractor
import app.media.extractor.ExtractorFactory
import app.media.format.BackgroundSpan
import app.media.format.ChunkInfo
import app.media.format.CueData
import app.media.format.SegmentInfo
import app.media.format.SpanBundles
import app.media.format.UnderlineSpan
import app.media.stream.MediaTrack
import app.media.stream.StreamExtractor
import app.media.timing.ParserFactories
import app.media.timing.TimestampHolder
import app.media.util.Logs
import app.media.util.Processor
import app.surface.ReleaseTask
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType
import com.netease.nimlib.v2.p.b.MessageTypeValues
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.util.Objects

class TaskDispatcher(val kind: Int) : Mapper, com.netease.nimlib.util.CollectionUtil.Transformer, Converter,
    ExtractorFactory, SurfaceRequestHandler, MethodChannel.MethodCallHandler, ErrorListener {

    /**
     * A dispatcher built from a DispatcherSource always gets kind 1. That kind falls into the else
     * branch of apply (wrapping a Processor), transform, createExtractors and onError.
     */
    constructor(source: DispatcherSource) : this(1)

    /**
     * Only kind 27 logs under the BaseGlShaderProgram tag; every other kind logs the exception
     * under DebugViewShaderProgram.
     */
    override fun onError(exception: ProcessingException) {
        when (kind) {
            27 -> {
                Logs.error(
                    "BaseGlShaderProgram",
                    "Exception caught by default BaseGlShaderProgram errorListener.",
                    exception,
                )
            }

            else -> {
                Logs.error(
                    "DebugViewShaderProgram",
                    "Exception caught by errorListener.",
                    exception,
                )
            }
        }
    }

    override fun apply(obj: Any?): Any? {
        when (kind) {
            0 -> {
                val list = obj as List<*>
                val config = SessionController.defaultConfig
                return null
            }

            12 -> {
                // Kind 12 is a plain cast: the input comes back unchanged, and an input that is
                // not a MediaTrack fails here.
                return obj as MediaTrack
            }

            16 -> {
                return (obj as CueData).zIndex
            }

            19 -> {
                // Kind 19 reads each key back. An absent numeric key falls back to
                // -Float.MAX_VALUE for floats or Int.MIN_VALUE for ints, while shear and zIndex
                // fall back to 0.
                val bundle = obj as Bundle
                var text: CharSequence? = bundle.getCharSequence(CueData.KEY_TEXT)
                if (text != null) {
                    val spanBundles = bundle.getParcelableArrayList<Bundle>(CueData.KEY_SPANS)
                    // Spans are restored only when text is present; a span list without text is
                    // ignored.
                    if (spanBundles != null) {
                        // The text is replaced with a SpannableString copy so spans can be
                        // attached. A bundle with text but no span list keeps its original
                        // CharSequence.
                        val spannableString = SpannableString.valueOf(text)
                        text = spannableString
                        for (spanBundle in spanBundles) {
                            val start = spanBundle.getInt(SpanBundles.KEY_START)
                            val end = spanBundle.getInt(SpanBundles.KEY_END)
                            val flags = spanBundle.getInt(SpanBundles.KEY_FLAGS)
                            // A missing type defaults to -1, which matches no branch below, so
                            // that span bundle is skipped; codes 1 to 4 mirror the codes written
                            // by kind 20.
                            val type = spanBundle.getInt(SpanBundles.KEY_TYPE, -1)
                            val params = spanBundle.getBundle(SpanBundles.KEY_PARAMS)
                            when (type) {
                                1 -> {
                                    spannableString.setSpan(
                                        SegmentInfo(params!!.getString(SegmentInfo.KEY_URI)!!, params.getInt(SegmentInfo.KEY_INDEX)),
                                        start, end, flags,
                                    )
                                }
                                2 -> {
                                    spannableString.setSpan(
                                        BackgroundSpan(
                                            params!!.getInt(BackgroundSpan.KEY_STYLE),
                                            params.getInt(BackgroundSpan.KEY_COLOR),
                                            params.getInt(BackgroundSpan.KEY_POSITION),
                                        ),
                                        start, end, flags,
                                    )
                                }
                                3 -> {
                                    spannableString.setSpan(UnderlineSpan(), start, end, flags)
                                }
                                4 -> {
                                    val chunkParams = params!!
                                    spannableString.setSpan(ChunkInfo(chunkParams.getString(ChunkInfo.KEY_URI)!!), start, end, flags)
                                }
                                else -> {
                                }
                            }
                        }
                    }
                }
                val textAlignment = bundle.getSerializable(CueData.KEY_TEXT_ALIGNMENT) as Layout.Alignment?
                val multiRowAlignment = bundle.getSerializable(CueData.KEY_MULTI_ROW_ALIGNMENT) as Layout.Alignment?
                var bitmap = bundle.getParcelable<Bitmap>(CueData.KEY_BITMAP_PARCELABLE)
                // The bitmap may arrive as a Parcelable or as the encoded bytes that kind 20
                // writes, and either form clears the text, so the result never carries both. If
                // decoding the bytes fails, both text and bitmap end up null.
                if (bitmap == null) {
                    val byteArray = bundle.getByteArray(CueData.KEY_BITMAP_BYTES)
                    if (byteArray != null) {
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        // A bitmap cue carries no text
                        text = null
                    }
                } else {
                    text = null
                }
                var line = -Float.MAX_VALUE
                var lineType = Int.MIN_VALUE
                // Line and line type are read only as a pair. For example, a bundle with a line of
                // 0.5 but no line-type key yields line -Float.MAX_VALUE and line type
                // Int.MIN_VALUE.
                if (bundle.containsKey(CueData.KEY_LINE) && bundle.containsKey(CueData.KEY_LINE_TYPE)) {
                    line = bundle.getFloat(CueData.KEY_LINE)
                    lineType = bundle.getInt(CueData.KEY_LINE_TYPE)
                }
                var lineAnchor = Int.MIN_VALUE
                if (bundle.containsKey(CueData.KEY_LINE_ANCHOR)) {
                    lineAnchor = bundle.getInt(CueData.KEY_LINE_ANCHOR)
                }
                var position = -Float.MAX_VALUE
                if (bundle.containsKey(CueData.KEY_POSITION)) {
                    position = bundle.getFloat(CueData.KEY_POSITION)
                }
                var positionAnchor = Int.MIN_VALUE
                if (bundle.containsKey(CueData.KEY_POSITION_ANCHOR)) {
                    positionAnchor = bundle.getInt(CueData.KEY_POSITION_ANCHOR)
                }
                var textSize = -Float.MAX_VALUE
                var textSizeType = Int.MIN_VALUE
                // Text size follows the same pairing rule as line: both keys must be present or
                // both values stay unset.
                if (bundle.containsKey(CueData.KEY_TEXT_SIZE) && bundle.containsKey(CueData.KEY_TEXT_SIZE_TYPE)) {
                    textSize = bundle.getFloat(CueData.KEY_TEXT_SIZE)
                    textSizeType = bundle.getInt(CueData.KEY_TEXT_SIZE_TYPE)
                }
                var size = -Float.MAX_VALUE
                if (bundle.containsKey(CueData.KEY_SIZE)) {
                    size = bundle.getFloat(CueData.KEY_SIZE)
                }
                var bitmapHeight = -Float.MAX_VALUE
                if (bundle.containsKey(CueData.KEY_BITMAP_HEIGHT)) {
                    bitmapHeight = bundle.getFloat(CueData.KEY_BITMAP_HEIGHT)
                }
                var windowColor = -16777216
                var hasWindowColor = false
                if (bundle.containsKey(CueData.KEY_WINDOW_COLOR)) {
                    windowColor = bundle.getInt(CueData.KEY_WINDOW_COLOR)
                    hasWindowColor = true
                }
                // windowColorSet is true only when the flag is true and a color key was present. A
                // flag without a color gives the default color with windowColorSet false.
                val windowColorSet = bundle.getBoolean(CueData.KEY_WINDOW_COLOR_SET, false) && hasWindowColor
                var verticalType = Int.MIN_VALUE
                if (bundle.containsKey(CueData.KEY_VERTICAL_TYPE)) {
                    verticalType = bundle.getInt(CueData.KEY_VERTICAL_TYPE)
                }
                var shearDegrees = 0.0f
                if (bundle.containsKey(CueData.KEY_SHEAR_DEGREES)) {
                    shearDegrees = bundle.getFloat(CueData.KEY_SHEAR_DEGREES)
                }
                var zIndex = 0
                if (bundle.containsKey(CueData.KEY_Z_INDEX)) {
                    zIndex = bundle.getInt(CueData.KEY_Z_INDEX)
                }
                // These are positional arguments; textSizeType comes before textSize, and
                // windowColorSet before windowColor.
                return CueData(
                    text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position, positionAnchor,
                    textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor, verticalType, shearDegrees, zIndex
                )
            }

            // Kind 20 flattens a cue into a Bundle that kind 19 reads back. Spans are collected
            // class by class, and each is tagged with a type code from 1 to 4 through
            // SpanBundles.bundleSpan; span classes other than these four are not collected.
            20 -> {
                val cue = obj as CueData
                val bitmap = cue.bitmap
                val bundle = Bundle()
                val text = cue.text
                if (text != null) {
                    bundle.putCharSequence(CueData.KEY_TEXT, text)
                    if (text is Spanned) {
                        val spanned = text
                        val startKey = SpanBundles.KEY_START
                        val spanBundles = ArrayList<Bundle>()
                        for (segment in spanned.getSpans(0, spanned.length, SegmentInfo::class.java)) {
                            val segmentParams = Bundle()
                            segmentParams.putString(SegmentInfo.KEY_URI, segment.uri)
                            segmentParams.putInt(SegmentInfo.KEY_INDEX, segment.index)
                            spanBundles.add(SpanBundles.bundleSpan(spanned, segment, 1, segmentParams))
                        }
                        for (background in spanned.getSpans(0, spanned.length, BackgroundSpan::class.java)) {
                            val backgroundParams = Bundle()
                            backgroundParams.putInt(BackgroundSpan.KEY_STYLE, background.style)
                            backgroundParams.putInt(BackgroundSpan.KEY_COLOR, background.color)
                            backgroundParams.putInt(BackgroundSpan.KEY_POSITION, background.position)
                            spanBundles.add(SpanBundles.bundleSpan(spanned, background, 2, backgroundParams))
                        }
                        for (underline in spanned.getSpans(0, spanned.length, UnderlineSpan::class.java)) {
                            spanBundles.add(SpanBundles.bundleSpan(spanned, underline, 3, null))
                        }
                        for (chunk in spanned.getSpans(0, spanned.length, ChunkInfo::class.java)) {
                            val chunkParams = Bundle()
                            chunkParams.putString(ChunkInfo.KEY_URI, chunk.uri)
                            spanBundles.add(SpanBundles.bundleSpan(spanned, chunk, 4, chunkParams))
                        }
                        // The span list key is written only when at least one known span was
                        // found; kind 19 treats an absent list as no spans.
                        if (spanBundles.isNotEmpty()) {
                            bundle.putParcelableArrayList(CueData.KEY_SPANS, spanBundles)
                        }
                    }
                }
                bundle.putSerializable(CueData.KEY_TEXT_ALIGNMENT, cue.textAlignment)
                bundle.putSerializable(CueData.KEY_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment)
                // Every numeric field is written unconditionally, so unset fields travel as their
                // stored values rather than as absent keys.
                bundle.putFloat(CueData.KEY_LINE, cue.line)
                bundle.putInt(CueData.KEY_LINE_TYPE, cue.lineType)
                bundle.putInt(CueData.KEY_LINE_ANCHOR, cue.lineAnchor)
                bundle.putFloat(CueData.KEY_POSITION, cue.position)
                bundle.putInt(CueData.KEY_POSITION_ANCHOR, cue.positionAnchor)
                bundle.putInt(CueData.KEY_TEXT_SIZE_TYPE, cue.textSizeType)
                bundle.putFloat(CueData.KEY_TEXT_SIZE, cue.textSize)
                bundle.putFloat(CueData.KEY_SIZE, cue.size)
                bundle.putFloat(CueData.KEY_BITMAP_HEIGHT, cue.bitmapHeight)
                bundle.putBoolean(CueData.KEY_WINDOW_COLOR_SET, cue.windowColorSet)
                bundle.putInt(CueData.KEY_WINDOW_COLOR, cue.windowColor)
                bundle.putInt(CueData.KEY_VERTICAL_TYPE, cue.verticalType)
                bundle.putFloat(CueData.KEY_SHEAR_DEGREES, cue.shearDegrees)
                bundle.putInt(CueData.KEY_Z_INDEX, cue.zIndex)
                // The bitmap is always stored as PNG bytes, never as a Parcelable; the quality
                // argument of 0 is ignored for lossless PNG. The boolean result of compress is
                // passed to Verify.checkState before the bytes are stored.
                if (bitmap != null) {
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    Verify.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream))
                    bundle.putByteArray(CueData.KEY_BITMAP_BYTES, byteArrayOutputStream.toByteArray())
                }
                return bundle
            }

            21 -> {
                val time = (obj as TimestampHolder).time
                // Kind 21 maps the value -9223372036854775807L to 0 and passes every other time
                // through unchanged, so 5000 stays 5000.
                return if (time == -9223372036854775807L) 0L else time
            }

            else -> {
                // Every kind not matched above, including 1, wraps the input in a
                // ProcessorWrapper; an input that is not a Processor fails the cast.
                return ProcessorWrapper(obj as Processor)
            }
        }
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        // A SurfaceTexture whose default buffer size is the requested resolution backs the
        // Surface. Both the Surface and the texture are passed to ReleaseTask, together with the
        // executor from ThreadUtils, when the surface is provided.
        val texture = SurfaceTexture(0)
        texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
        // The texture is detached from the GL context right after creation, so it is handed over
        // without being attached to any GL context.
        texture.detachFromGLContext()
        val surface = Surface(texture)
        request.provideSurface(surface, ThreadUtils.executor(), ReleaseTask(0, surface, texture))
    }

    override fun createExtractors(): Array<Extractor> {
        when (kind) {
            // Kind 13 yields a StreamExtractor over the default parser factories, with 16 as its
            // second argument; every other kind yields a ContainerExtractor.
            13 -> {
                return arrayOf<Extractor>(StreamExtractor(ParserFactories.DEFAULT, 16))
            }

            else -> {
                return arrayOf<Extractor>(ContainerExtractor())
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only setChattingAccount is answered; any other method name gets notImplemented.
        if (call.method != "setChattingAccount") {
            result.notImplemented()
            return
        }
        try {
            // Both arguments may be null and are passed on as null. Any Throwable becomes a
            // "chatting" error with no details, so the caller never receives the exception itself.
            ChattingAccounts.setAccount(call.argument("account") as String?, call.argument("sessionType") as String?)
            result.success(null)
        } catch (e: Throwable) {
            result.error("chatting", "setChattingAccount failed", null)
        }
    }

    override fun transform(obj: Any?): Any? {
        when (kind) {
            3 -> {
                val item = obj as com.netease.nimlib.h.a.a_2
                return item.a()
            }

            10 -> {
                // Kind 10 uses Objects.toString, so 7 becomes "7" and a null Int becomes the
                // string "null" rather than null.
                val number = obj as Int?
                return Objects.toString(number)
            }

            else -> {
                // Any kind other than 3 and 10 expects a V2NIMMessageType; any other input fails
                // the cast.
                val messageType = obj as V2NIMMessageType
                return MessageTypeValues.d(messageType)
            }
        }
    }
}
