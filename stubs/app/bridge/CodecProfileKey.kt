// Stand-in for media3's codec-table keys (renamed app.bridge.CodecProfileKey).
package app.bridge

enum class CodecProfileKey { FULL, REDUCED, REDUCED_WITH_SECONDARY, MINIMAL, GENERIC, FALLBACK }
