/*
 * Describes one document: its name, definition name, id and object id, related entities, attached
 * files, and a creation timestamp kept as text. setCreated writes the timestamp and
 * getCreatedMillis reads it back as epoch milliseconds, so the two must keep the same pattern.
 */
package cz.pelvoro.pillow.models.docs;

import cz.pelvoro.pillow.models.account.GwtXmlBt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GwtXmlDocument {


    String name;
    String content;
    String fileName;
    String created;

    String defName;
    String defId;
    Integer defObjId;
    String fileType;
    String identification;
    Integer contentLength;
    Integer objId;
    Integer objVerze;

    List<GwtXmlBt> entities;
    List<GwtXmlFile> files;

    /**
     * This constructor starts with a new, empty file list. The two-argument constructor keeps the
     * list it is given.
     */
    public GwtXmlDocument(String name) {
        this.defName = defName;
        this.name = name;
        this.files = new ArrayList<>();
    }

    public GwtXmlDocument(String name, List<GwtXmlFile> files) {
        this.name = name;
        this.files = files;
    }

    public String getName() {
        return this.name;
    }

    public List<GwtXmlFile> getFiles() {
        return files;
    }

    public String getDefName() {
        return defName;
    }

    public int getObjId() {
        return this.objId;
    }


    /**
     * Stamps the current time in the default time zone as yyyy-MM-ddTHH:mm:ss, by formatting with
     * a space and replacing that space with T.
     */
    public void setCreated() {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        this.created = inputFormat.format(new Date()).replace(' ', 'T');
    }

    /**
     * Reverses setCreated: T becomes a space again and the text is parsed in the default time
     * zone. Text that cannot be parsed yields 0.
     */
    public long getCreatedMillis() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return format.parse(this.created.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDefName(String name) {
        this.defName = name;
    }

    public void setDefId(String name) {
        this.defId = name;
    }

    public String getDefId() {
        return this.defId;
    }

    public void setDefObjId(Integer objId) {
        this.defObjId = objId;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContent() {
        return this.content;
    }

    public List<GwtXmlBt> getEntities() {
        return this.entities;
    }

    public String getFileName() {
        return this.fileName;
    }
}
