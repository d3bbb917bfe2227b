// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text;

/** Standard page sizes. */
public class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}
