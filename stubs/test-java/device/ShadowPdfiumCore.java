// Device stand-in (test shadow): pdfium, the PDF viewer's native renderer (Android builds only, which the JVM
// can't load); documents open with their real page count and sizes, pages are drawn blank (white, no content).
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for {@code PdfiumCore} of pdfium-android 1.9.2 in the members android-pdf-viewer 3.2.0-beta.3's
 * {@code PDFView} calls while loading and drawing (re-check them with javap on an upgrade). The document is read
 * from its bytes: one page per {@code /Type /Page} object, each the size of its MediaBox (else the one its page
 * tree gives, else US Letter), in pixels at the screen's density as pdfium gives them. Nothing is drawn: a rendered
 * part is a white page. Outlines, links and the document info are not read (empty). The native libraries are not
 * loaded. Use with {@code @Config(shadows = ShadowPdfiumCore.class)}.
 */
@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {

    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]");

    /** Page sizes in points of each open document. */
    private static final Map<PdfDocument, List<float[]>> documents = Collections.synchronizedMap(new WeakHashMap<>());

    private int dpi;

    /** Instead of loading the native libraries. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the file's bytes; the descriptor stays open, as pdfium keeps it (closing one fails under Robolectric
     * on JDK 17, which does not open {@code java.io.FileDescriptor} to it).
     */
    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
    }

    /** Reads the pages of the PDF; like pdfium, refuses bytes that are not a PDF. */
    @Implementation
    protected PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("cannot create document: File not in PDF format or corrupted.");
        }
        float[] inherited = {0, 0, 612, 792};
        List<float[]> pages = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(1);
            Matcher box = MEDIA_BOX.matcher(body);
            float[] size = box.find() ? new float[]{Float.parseFloat(box.group(1)), Float.parseFloat(box.group(2)),
                    Float.parseFloat(box.group(3)), Float.parseFloat(box.group(4))} : null;
            if (PAGES.matcher(body).find() && size != null) {
                inherited = size;
            } else if (PAGE.matcher(body).find()) {
                pages.add(size);
            }
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == null) {
                pages.set(i, inherited);
            }
        }
        try {
            Constructor<PdfDocument> constructor = PdfDocument.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            PdfDocument document = constructor.newInstance();
            documents.put(document, pages);
            return document;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected int getPageCount(PdfDocument document) {
        return documents.get(document).size();
    }

    @Implementation
    protected long openPage(PdfDocument document, int pageIndex) {
        return pageIndex + 1;
    }

    /** The page's size in pixels at the screen's density, as pdfium gives it. */
    @Implementation
    protected Size getPageSize(PdfDocument document, int index) {
        float[] box = documents.get(document).get(index);
        return new Size((int) (Math.abs(box[2] - box[0]) * dpi / 72), (int) (Math.abs(box[3] - box[1]) * dpi / 72));
    }

    @Implementation
    protected void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                    int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    @Implementation
    protected PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    @Implementation
    protected List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument document, int pageIndex) {
        return new ArrayList<>();
    }

    @Implementation
    protected void closeDocument(PdfDocument document) {
        documents.remove(document);
    }

    @Resetter
    public static void reset() {
        documents.clear();
    }
}
