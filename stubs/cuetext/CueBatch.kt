// Stand-in for media3's CueGroup (renamed); the callers only pass it on.
package cuetext

class CueBatch
