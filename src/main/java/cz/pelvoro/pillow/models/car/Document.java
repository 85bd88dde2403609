/*
 * Bundles one or more files under a definition id. The constructor copies the first file's name
 * and content to the top level and adds up every file's length, and the id can later be replaced
 * by fixed codes.
 */
package cz.pelvoro.pillow.models.car;

import java.util.List;

public class Document {

	private String defId;
    private List<OneFile> files;
    private String fileType;
    private String fileName;
    private long contentLength;
    private String content;

	/**
	 * files must contain at least one entry, because its first element supplies fileName and
	 * content; for example, file lengths of 1200 and 800 give a contentLength of 2000.
	 */
	public Document(String defId, List<OneFile> files) {
		this.fileType = ".jpg";
        this.fileName = files.get(0).getFileName();
        this.content = files.get(0).getContent();
		this.defId = defId;
        this.files = files;
        this.contentLength = 0;
        for (OneFile oneFile : files) {
            this.contentLength += oneFile.getContentLength();
        }
	}

    /**
     * Indexes 0 to 4 each select one fixed code; any other index leaves defId unchanged.
     */
    public void setCarDefId(int i) {
        switch (i) {
            case 0:
                defId = "FOTO_VOZ";
                break;
            case 1:
                defId = "FOTO_ZVL";
                break;
            case 2:
                defId = "FOTO_POSK";
                break;
            case 3:
                defId = "FOTO_TP";
                break;
            case 4:
                defId = "FOTO_GAR";
                break;
        }
    }

    public void setKmDefId() {
        defId = "FOTO_KM";
    }
}
