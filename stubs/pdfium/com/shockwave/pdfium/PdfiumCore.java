/*
 * Stand-in for pdfium's PdfiumCore (com.shockwave.pdfium), whose Android native libraries cannot
 * load on the JVM. It reads the real document bytes: the page objects give the page count and each
 * page's /MediaBox its size. It renders nothing and finds no links, outline or metadata.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The password is ignored here, unlike pdfium, which uses it to open an encrypted document.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        PdfDocument document = newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
        document.parcelFileDescriptor = fd;
        return document;
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File is not a PDF document");
        float[] inherited = mediaBox(text, new float[]{0, 0, 612, 792});
        PdfDocument document = new PdfDocument();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            if (!PAGE.matcher(object.group(1)).find()) continue;
            float[] box = mediaBox(object.group(1), inherited);
            document.pageSizes.add(new Size(Math.round((box[2] - box[0]) * dpi / 72f),
                    Math.round((box[3] - box[1]) * dpi / 72f)));
        }
        if (document.pageSizes.isEmpty()) throw new IOException("No pages in PDF document");
        return document;
    }

    private static float[] mediaBox(String text, float[] fallback) {
        Matcher m = MEDIA_BOX.matcher(text);
        if (!m.find()) return fallback;
        return new float[]{Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2)),
                Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4))};
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    /**
     * Returns the page index itself, whereas pdfium loads the page and returns a handle to it.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /** Draws nothing: the stand-in is no renderer. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page points (origin bottom left) into the drawn page's pixels. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        // The rotate argument is ignored, unlike pdfium, whose mapping takes the page rotation
        // into account.
        Size page = getPageSize(doc, pageIndex);
        float width = page.getWidth() * 72f / dpi, height = page.getHeight() * 72f / dpi;
        float sx = sizeX / width, sy = sizeY / height;
        return new RectF(startX + coords.left * sx, startY + (height - coords.top) * sy,
                startX + coords.right * sx, startY + (height - coords.bottom) * sy);
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public void closeDocument(PdfDocument doc) {
        try {
            if (doc.parcelFileDescriptor != null) doc.parcelFileDescriptor.close();
        } catch (IOException ignored) {
        }
    }
}
