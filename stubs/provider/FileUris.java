// Stand-in for androidx.core's FileProvider.getUriForFile under a renamed name; hands on to the
// FileProvider stand-in.
package provider;

import android.content.Context;
import android.net.Uri;
import androidx.core.content.FileProvider;
import java.io.File;

public final class FileUris {
    public static Uri uriFor(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
