// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text;

/** A PDF document could not be built; wraps the OpenPDF failure. */
public class DocumentException extends Exception {
    public DocumentException(Exception cause) {
        super(cause);
    }
}
