// Stand-in for androidx.core's ContextCompat.checkSelfPermission under a renamed name (androidx.core
// is not served here), handed on to the ContextCompat stand-in: whether this process holds a
// permission, as PERMISSION_GRANTED (0) or PERMISSION_DENIED.
package util;

import android.content.Context;
import androidx.core.content.ContextCompat;

public final class PermissionUtil {
    public static int checkSelf(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
