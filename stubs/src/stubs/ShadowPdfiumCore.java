/*
 * STAND-IN for the native calls of pdfium (com.shockwave.pdfium.PdfiumCore) that PDFView makes; its
 * native library does not load on the JVM host. The document is read from the real file through
 * pdfbox-android, which gives the page count and each page's size; pages are drawn blank, and a
 * document has no links, bookmarks or metadata.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives each opened document a handle from a shared counter and keeps its pages' media boxes, in
 * points, under that handle until nativeCloseDocument removes them; page handles are only computed
 * from the document handle and page index, and nothing is held for them.
 */
@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, List<RectF>> DOCUMENTS = new ConcurrentHashMap<>();

    /** pdfium reads the descriptor number from Android's FileDescriptor field, which the JVM names otherwise. */
    @Implementation
    protected static int getNumFd(ParcelFileDescriptor fdObj) {
        return fdObj.getFd();
    }

    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument document = PDDocument.load(new File("/proc/self/fd/" + fd))) {
            List<RectF> pages = new java.util.ArrayList<>();
            document.getPages().forEach(page ->
                    pages.add(new RectF(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight())));
            long pointer = NEXT.getAndIncrement();
            DOCUMENTS.put(pointer, pages);
            return pointer;
        }
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) {
        DOCUMENTS.remove(docPtr);
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return DOCUMENTS.get(docPtr).size();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        return docPtr * 100_000 + pageIndex;
    }

    @Implementation
    protected long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex) {
        long[] pages = new long[toIndex - fromIndex + 1];
        for (int i = 0; i < pages.length; i++) pages[i] = nativeLoadPage(docPtr, fromIndex + i);
        return pages;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
    }

    @Implementation
    protected void nativeClosePages(long[] pagesPtr) {
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        RectF page = DOCUMENTS.get(docPtr).get(pageIndex);
        return new Size((int) (page.width() * dpi / 72), (int) (page.height() * dpi / 72));
    }

    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawSizeHor, int drawSizeVer, boolean renderAnnot) {
    }

    @Implementation
    protected String nativeGetDocumentMetaText(long docPtr, String tag) {
        return "";
    }

    @Implementation
    protected Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) {
        return null;
    }

    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) {
        return new long[0];
    }
}
