// Stand-in for a library codec chosen by kind (renamed codec.StandardCodec): only made here.
package codec

class StandardCodec(val kind: Int)
