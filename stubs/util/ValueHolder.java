// Stand-in for a media3 transformer value pair (renamed util.ValueHolder): the main and extra values
// an export puts in its result.
package util;

public class ValueHolder {
    public Object mainValue;
    public Object extraValue;
}
