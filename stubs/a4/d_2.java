// Stand-in: Firebase encoders' ObjectEncoder under its renamed name: writes a value to an output context.
package a4;

public interface d_2 {
    void encode(Object input, Object output);
}
