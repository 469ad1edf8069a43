// Stand-in for media3's video frame metadata (renamed media.FrameInfo); the callers only pass it on.
package media

class FrameInfo
