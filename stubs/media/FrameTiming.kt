// Stand-in for media3's bitmap frame timing (renamed media.FrameTiming); the callers only pass it on.
package media

class FrameTiming
