// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text;

/** A page size, over OpenPDF's rectangle. */
public class Rectangle {
    final com.lowagie.text.Rectangle rectangle;

    public Rectangle(com.lowagie.text.Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public float getWidth() {
        return rectangle.getWidth();
    }

    public float getHeight() {
        return rectangle.getHeight();
    }
}
