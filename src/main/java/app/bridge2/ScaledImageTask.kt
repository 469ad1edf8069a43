/*
 * Reads a video file's width and height, scales them down so the longer side is at most maxSide,
 * and forces both sides to be even and at least 2. It then posts a VideoTranscodeTask with that
 * target size to the activity's UI thread. If anything throws, it posts a DispatchTask with code 6
 * and the exception instead.
 */
package app.bridge2

import java.io.File

import kotlin.math.roundToInt

class ScaledImageTask(
  val activity: VideoTranscodeSession ,
  val file: File,
  val maxSide: Int,
  val stringOrientation : Int,
  val flipped : Boolean,
  val front: Boolean?,
  val mirrored: Boolean?,
  val quality: Int
) : Runnable {
  override fun run() {
    val A = activity.activity
    try {
      val videoInfo = VideoTranscodeSession.extractVideoInfo(file.absolutePath)

      var targetWidth = videoInfo.width
      var targetHeight = videoInfo.height
      val longSide = maxOf(targetWidth, targetHeight)

      if (longSide > maxSide) {
        // Scaling only ever shrinks. For example, 1920x1080 with maxSide 1280 gives k = 2/3 and a
        // target of 1280x720.
        val k = maxSide.toDouble() / longSide
        targetWidth = maxOf(2, (videoInfo.width * k).roundToInt())
        targetHeight = maxOf(2, (videoInfo.height * k).roundToInt())
      }

      // Keep both sides even and at least 2.
      if (targetWidth % 2 != 0) {
        // A width of 853 becomes 852, and a width of 1 becomes 2 through maxOf.
        targetWidth = maxOf(2, targetWidth - 1)
      }

      if (targetHeight % 2 != 0) {
        targetHeight = maxOf(2, targetHeight - 1)
      }

      val task = VideoTranscodeTask(
        activity,
        file,
        Pair(targetWidth, targetHeight),
        stringOrientation,
        videoInfo,
        flipped,
        front,
        mirrored,
        quality
      )
      A.runOnUiThread(task)
    } catch (e: Exception) {
      A.runOnUiThread(DispatchTask(6, this.activity,e))
    }
  }
}
