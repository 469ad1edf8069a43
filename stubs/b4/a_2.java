// Stand-in: Firebase encoders' Configurator under its renamed name.
package b4;

public interface a_2 {
    void configure(b_2 encoderConfig);
}
