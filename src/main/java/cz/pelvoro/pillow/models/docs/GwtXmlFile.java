/*
 * Holds one attached file's name, type and content, and classifies the file by its type string.
 * Each classification lowercases fileType and tests only its ending. getMimeType runs those tests
 * in a fixed order to choose a MIME type, falling back to a wildcard.
 */
package cz.pelvoro.pillow.models.docs;

public class GwtXmlFile {
    Integer serialNumber;
    String fileName;
    Integer contentLength;
    String content;
    String fileType;

    public GwtXmlFile(String fileName, String fileType, String content) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.content = content;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getContent() {
        return this.content;
    }


    public String getFileType() {
        return this.fileType;
    }

    /**
     * These are suffix tests, so both a bare extension such as "jpeg" and a longer string ending
     * in it, such as "image/jpeg", match.
     */
    public boolean isImage() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("jpg") || fileType.endsWith("jpeg") || fileType.endsWith("gif") || fileType.endsWith("bmp") || fileType.endsWith("png");
    }

    public boolean isVideo() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("webm") || fileType.endsWith("mp4") || fileType.endsWith("3gpp") || fileType.endsWith("mov") || fileType.endsWith("avi")
                || fileType.endsWith("mpegps") || fileType.endsWith("wmv") || fileType.endsWith("flv") || fileType.endsWith("ogg");
    }

    public boolean isAdobe() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("pdf");
    }

    /**
     * "ogg" appears here and in isVideo, so such a file counts as both video and audio.
     */
    public boolean isAudio() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("mp3") || fileType.endsWith("mpeg") || fileType.endsWith("wav") || fileType.endsWith("ogg");
    }

    public boolean isMicrosoft() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("xls") || fileType.endsWith("xlsx") || fileType.endsWith("doc") ||
                fileType.endsWith("docx") || fileType.endsWith("ppt") || fileType.endsWith("pptx");
    }

    /**
     * Matches only types ending in "text"; a type such as "txt" does not match.
     */
    public boolean isText() {
        String fileType = this.fileType.toLowerCase();
        return fileType.endsWith("text");
    }

    public String getMimeType() {
        String fileType = this.fileType.toLowerCase();
        if (isVideo()) {
            return "video/*";
        } else if (isImage()) {
            return "image/*";
        } else if (isAudio()) {
            return "audio/*";
        } else if (isAdobe()) {
            return "application/pdf";
        } else if (isText()) {
            return "text/plain";
        } else if (fileType.endsWith("xls") || fileType.endsWith("xlsx")) {
            return "application/vnd.ms-excel";
        } else if (fileType.endsWith("doc") || fileType.endsWith("docx")) {
            return "application/msword";
        } else if (fileType.endsWith("ppt") || fileType.endsWith("pptx")) {
            return "application/vnd.ms-powerpoint";
        }
        return "*/*";
    }

    public int getSerialNumber() {
        return this.serialNumber;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
