// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text;

/** A PDF document being written, over OpenPDF's document. */
public class Document {
    public final com.lowagie.text.Document document;

    public Document() {
        document = new com.lowagie.text.Document();
    }

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize.rectangle);
    }

    public void open() {
        document.open();
    }

    public boolean newPage() {
        return document.newPage();
    }

    public boolean setPageSize(Rectangle pageSize) {
        return document.setPageSize(pageSize.rectangle);
    }

    public boolean add(Image image) throws DocumentException {
        try {
            return document.add(image.image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void close() {
        document.close();
    }
}
