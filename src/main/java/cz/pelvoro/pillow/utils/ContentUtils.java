package cz.pelvoro.pillow.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

/**
 * Information about content URIs handed over by pickers.
 */
public class ContentUtils {

    /**
     * Display name of the content, with its extension (e.g. "Report.pdf"). Falls back to the last
     * path segment of the URI, and to "" when there is none.
     */
    public static String getFileName(ContentResolver contentResolver, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (RuntimeException ignored) {
                // provider without the column: fall back to the path
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return name != null ? name : "";
    }

}
