// Stand-in for androidx.core's FileProvider (androidx.core:core is not served here). It maps files
// under the roots of its paths xml (meta-data android.support.FILE_PROVIDER_PATHS; cache-path and
// files-path) to content://authority/name/relative-path URIs, and those URIs back to the files.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private Map<String, File> roots;

    @Override
    public boolean onCreate() {
        // Unlike androidx.core, whose attachInfo throws SecurityException when the provider is
        // exported or does not grant URI permissions, this stub checks neither.
        return true;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        Map<String, File> roots = readRoots(context, authority);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        for (Map.Entry<String, File> root : roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            if (path.equals(rootPath) || path.startsWith(rootPath + "/")) {
                String relative = path.substring(Math.min(path.length(), rootPath.length() + 1));
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(root.getKey()) + "/" + Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static Map<String, File> readRoots(Context context, String authority) {
        ProviderInfo info = context.getPackageManager()
                .resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, File> roots = new LinkedHashMap<>();
        try (XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS)) {
            if (in == null) {
                throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                // Only cache-path and files-path are read here; androidx.core also maps root-path
                // and the external-path, external-files-path, external-cache-path and
                // external-media-path tags.
                File base = "cache-path".equals(in.getName()) ? context.getCacheDir()
                        : "files-path".equals(in.getName()) ? context.getFilesDir() : null;
                if (base != null) {
                    String path = in.getAttributeValue(null, "path");
                    roots.put(in.getAttributeValue(null, "name"),
                            new File(base, path == null ? "." : path).getCanonicalFile());
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + " meta-data", e);
        }
        return roots;
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        if (roots == null) {
            roots = readRoots(getContext(), uri.getAuthority());
        }
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        File root = roots.get(Uri.decode(path.substring(1, split)));
        // androidx.core throws IllegalArgumentException for an unknown root, and SecurityException
        // when the canonical file lies outside its root; this stub throws FileNotFoundException
        // and skips the canonical check.
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        return new File(root, Uri.decode(path.substring(split + 1)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // The projection is ignored: both columns always come back, where androidx.core returns
        // only the requested ones.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return 0;
        }
        return file.delete() ? 1 : 0;
    }
}
