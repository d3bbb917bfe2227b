// Stand-in for the PDF library the app imports (com.itextpdf.text, not used here: AGPL); it hands
// the work on to OpenPDF (com.github.librepdf:openpdf), with only the members the app calls.
package com.itextpdf.text;

import java.io.IOException;

/** A picture placed on a page, over OpenPDF's image. */
public class Image {
    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] bytes) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(bytes));
    }

    public void setAlignment(int alignment) {
        image.setAlignment(alignment);
    }

    public void setRotationDegrees(float degrees) {
        image.setRotationDegrees(degrees);
    }

    public void scaleToFit(float width, float height) {
        image.scaleToFit(width, height);
    }

    public void setAbsolutePosition(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    public float getScaledWidth() {
        return image.getScaledWidth();
    }

    public float getScaledHeight() {
        return image.getScaledHeight();
    }
}
