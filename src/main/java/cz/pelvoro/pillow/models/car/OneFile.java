/*
 * Describes one file for upload: the content passed in, a name, a fixed .jpg type, and a length
 * read from the app's files directory.
 */
package cz.pelvoro.pillow.models.car;

import android.content.Context;

import java.io.File;

public class OneFile {

    private String fileType;
    private String fileName;
    private long contentLength;
    private String content;

    public OneFile(Context context, String content, String fileName) {
        this.fileType = ".jpg";
        this.content = content;
        this.fileName = fileName;
        File file = new File(context.getFilesDir(), fileName);
        // The length is read once here, and File.length returns 0 for a missing file; later
        // changes to the file are not reflected.
        contentLength = file.length();
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }

    public String getFileType() {
        return fileType;
    }
}
