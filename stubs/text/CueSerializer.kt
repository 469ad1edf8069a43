// Stand-in for media3's CueEncoder (renamed): writes the duration and the cues into bytes.
package text

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object CueSerializer {
    @JvmStatic
    fun serialize(durationUs: Long, cues: List<Any?>): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            for (cue in cues) out.writeUTF(cue.toString())
        }
        return bytes.toByteArray()
    }
}
