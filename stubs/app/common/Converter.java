// Stand-in for a library's one-argument function interface (renamed app.common.Converter).
package app.common;

public interface Converter {
    Object apply(Object obj);
}
