/*
 * STAND-IN for android.graphics.pdf.PdfRenderer, which fails on the JVM host and has no Robolectric
 * shadow: it counts the pages of the real file with pdfbox-android. Only what the app calls (the
 * constructor, getPageCount and close) is there; a file that is no PDF fails as on a phone.
 */
package stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        // The stream is left open: closing it would close the caller's descriptor.
        try (PDDocument document = PDDocument.load(new FileInputStream(input.getFileDescriptor()))) {
            pageCount = document.getNumberOfPages();
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected void close() {
    }
}
