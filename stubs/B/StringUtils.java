// Stand-in: the renamed string helpers the encoders name as B.StringUtils; the same helpers as
// app.bridge.StringUtils.
package B;

public final class StringUtils extends app.bridge.StringUtils {
    private StringUtils() {
    }
}
