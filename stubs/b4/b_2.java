// Stand-in: Firebase encoders' EncoderConfig under its renamed name: takes an encoder for a type.
package b4;

public interface b_2 {
    void registerEncoder(Class<?> type, a4.d_2 encoder);
}
