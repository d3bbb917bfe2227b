package com.cybezo.folderlist.adapters.element;

import java.io.Serializable;

/**
 * The text row at a list's end; footerColor -1 keeps the row's own text colour.
 */
public class FooterElement implements Serializable {
    public final String text;
    public boolean dividerVisible;
    public int footerColor = -1;

    public FooterElement(String text) {
        this.text = text;
    }
}
