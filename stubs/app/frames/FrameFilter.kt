// Stand-in: Kotlin's one-argument function type under another renamed name (the stand-in is
// function.FrameFilter).
package app.frames

typealias FrameFilter = function.FrameFilter
