// Stand-in for media3's AudioAttributes (renamed); the callers only pass it on.
package media

class AudioAttrs
