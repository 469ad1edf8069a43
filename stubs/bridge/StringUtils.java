// Stand-in: the renamed string helpers the QChat attachment code names as bridge.StringUtils; the
// same helpers as app.bridge.StringUtils.
package bridge;

public final class StringUtils extends app.bridge.StringUtils {
    private StringUtils() {
    }
}
