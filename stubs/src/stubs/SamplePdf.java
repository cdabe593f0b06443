/*
 * Part of the bookstore REPLACEMENT: writes a small PDF with the given number of pages. Page n
 * (1-based) is 300 + n points wide, so a reader can tell the pages apart by size, and each page's
 * content carries a short text and padding, which keeps every file above 1 KB.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SamplePdf {
    private SamplePdf() {
    }

    public static byte[] make(int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int n = 1; n <= pages; n++) {
            kids.append(2 + 2 * n - 1).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        int font = 2 + 2 * pages + 1;
        for (int n = 1; n <= pages; n++) {
            String text = "BT /F1 24 Tf 40 400 Td (Page " + n + " of " + pages + ") Tj ET\n% " + "-".repeat(600) + "\n";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + (300 + n) + " 500] /Contents "
                    + (2 + 2 * n) + " 0 R /Resources << /Font << /F1 " + font + " 0 R >> >> >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
