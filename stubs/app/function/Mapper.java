// Stand-in for a library's one-argument function interface (renamed app.function.Mapper).
package app.function;

public interface Mapper {
    Object apply(Object obj);
}
