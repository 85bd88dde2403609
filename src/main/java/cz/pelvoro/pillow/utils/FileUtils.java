package cz.pelvoro.pillow.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cz.pelvoro.pillow.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files in the app's storage: temporary copies in the cache directory, kept documents in the files
 * directory, and handing files to other apps through the FileProvider.
 */
public class FileUtils {

    /**
     * Authority suffix of the androidx FileProvider declared in the manifest
     * (authority = package name + this suffix, paths in res/xml/file_paths.xml).
     */
    private static final String PROVIDER_SUFFIX = ".fileprovider";
    private static final String SHARE_DIR = "share";
    private static final int BUFFER_SIZE = 8192;

    /**
     * File name from name and extension. The extension is added only when name does not already
     * end with it, so ("zk", "pdf") gives "zk.pdf" and ("x.pdf", "x.pdf") stays "x.pdf". Path
     * separators become "_".
     */
    private static String fileName(String name, String ext) {
        String fileName = TextUtils.isEmpty(name) ? "file" : name;
        if (!TextUtils.isEmpty(ext)) {
            String extension = ext.startsWith(".") ? ext.substring(1) : ext;
            if (!fileName.toLowerCase().endsWith(extension.toLowerCase())) {
                fileName += "." + extension;
            }
        }
        return fileName.replaceAll("[/\\\\]", "_");
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Writes bytes to a new file in the cache directory and returns its absolute path, or null
     * when writing fails. Each call gets its own file, e.g. "zk-1712345678901-0.pdf".
     */
    public static String bytesToTemp(Context context, byte[] bytes, String name, String ext) {
        String fileName = fileName(name, ext);
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String suffix = dot > 0 ? fileName.substring(dot) : "";
        try {
            File file = File.createTempFile(base + "-" + System.currentTimeMillis() + "-", suffix, context.getCacheDir());
            write(file, bytes);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes bytes to name.ext in the files directory, replacing an older file of that name, and
     * returns its absolute path, or null when writing fails.
     */
    public static String bytesToFile(Context context, byte[] bytes, String name, String ext) {
        File file = new File(context.getFilesDir(), fileName(name, ext));
        try {
            write(file, bytes);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies an asset into the cache directory and returns the copy's path, or null.
     */
    public static String copyFromAssets(Context context, String path) {
        File file = new File(context.getCacheDir(), new File(path).getName());
        try (InputStream in = context.getAssets().open(path);
             OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out, Long.MAX_VALUE);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies in to out and returns the number of bytes copied. Copying stops as soon as more than
     * limit bytes have been read, so a result above limit means the source is too big (the
     * output then holds only a part of it).
     */
    public static long copyStream(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            total += read;
            if (total > limit) {
                break;
            }
            out.write(buffer, 0, read);
        }
        out.flush();
        return total;
    }

    private static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                text.append(buffer, 0, read);
            }
        }
        return text.toString();
    }

    /**
     * Text of a content URI, read as UTF-8.
     */
    public static String getStringFromUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return readText(in);
    }

    /**
     * Text of a file, read as UTF-8.
     */
    public static String getStringFromFile(String path) throws IOException {
        return readText(new FileInputStream(path));
    }

    /**
     * content:// URI of a file in the cache or files directory, readable by the app it is
     * granted to.
     */
    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, file);
    }

    /**
     * Opens the file in another app that shows mimeType.
     */
    public static void openFile(Context context, File file, String mimeType) {
        Uri uri;
        try {
            uri = getUri(context, file);
        } catch (IllegalArgumentException e) {
            // outside the provider's folders (the cache and files directories)
            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
            return;
        }
        openFile(context, uri, mimeType);
    }

    public static void openFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    /**
     * Offers the file at path to other apps under name (its extension is kept). Does nothing while
     * path is null, e.g. before a download has finished.
     */
    public static void shareFile(Context context, String path, String name, String mimeType) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        File source = new File(path);
        String sourceName = source.getName();
        int dot = sourceName.lastIndexOf('.');
        String ext = dot > 0 ? sourceName.substring(dot + 1) : null;

        // a copy named after the document, so the receiving app sees a readable file name
        File dir = new File(context.getCacheDir(), SHARE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File shared = new File(dir, fileName(TextUtils.isEmpty(name) ? sourceName : name, ext));
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(shared)) {
            copyStream(in, out, Long.MAX_VALUE);
        } catch (IOException e) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, shared));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, Intent.createChooser(intent, null));
    }

    private static void startActivity(Context context, Intent intent) {
        if (Utils.getActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // no app on the device opens this type, or the file may not be passed on
            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

}
