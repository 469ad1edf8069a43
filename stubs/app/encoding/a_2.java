// Stand-in: the renamed protobuf field property: a field number and its int encoding.
package app.encoding;

public final class a_2 implements d_2 {
    public final int tag;
    public final c_2 intEncoding;

    public a_2(int tag, c_2 intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }
}
