/*
 * Header callback for ImageDecoder that makes two calls on the decoder, then sets the target size
 * to the image's own dimensions and asks for sRGB output.
 */
package app.bridge2

import android.graphics.ColorSpace
import android.graphics.ImageDecoder

class ImageDecodeListener : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        F0.b_2.p(decoder)
        F0.b_2.C(decoder)
        val width = info.size.width
        val height = info.size.height
        decoder.setTargetSize(width, height)
        ColorSpace.Named.SRGB
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB))
    }
}
