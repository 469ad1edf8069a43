// Stand-in: the renamed firelog logger options key; it holds no values here, so all keys are equal.
package app.encoding;

public final class H4_2 {
    @Override
    public boolean equals(Object other) {
        return other instanceof H4_2;
    }

    @Override
    public int hashCode() {
        return H4_2.class.hashCode();
    }
}
