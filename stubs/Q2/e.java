// Stand-in: Firebase transport's Transformer under its renamed name.
package Q2;

public interface e {
    Object apply(Object obj);
}
