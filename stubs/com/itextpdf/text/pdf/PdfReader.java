// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;

/** Reads an existing PDF (opened with its owner password, if any), over OpenPDF's reader. */
public class PdfReader {
    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(filename, ownerPassword);
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public Rectangle getPageSize(int page) {
        return new Rectangle(reader.getPageSize(page));
    }

    public void close() {
        reader.close();
    }
}
