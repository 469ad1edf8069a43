// Stand-in for media3's bitmap texture input (renamed transform.BitmapConsumer): takes a bitmap to
// show at the given timing.
package transform;

import android.graphics.Bitmap;

import media.FrameTiming;

public interface BitmapConsumer {
    void queueBitmap(Bitmap bitmap, FrameTiming timing);
}
