/*
 * Plain data for a title row that can serve as a sticky header. It holds the text, optional title
 * and background colours, optional action text and colour, an arrow direction defaulting to right,
 * a divider flag defaulting to true and a height defaulting to -1.
 */
package com.cybezo.folderlist.adapters.element;

import com.cybezo.widget.stickyheader.exposed.StickyHeader;

import java.io.Serializable;

public class TitleElement implements StickyHeader, Serializable {
    public Integer titleColor, bgcolor;
    public Integer actionTextColor;
    public int height = -1;

    public String text;
    public String actionText;
    public ArrowDirection arrowDirection = ArrowDirection.right;
    public boolean dividerVisible = true;

    public enum ArrowDirection {
        right, down
    }

    /**
     * Colours are nullable. Each shorter constructor passes null for the colours it leaves out, so
     * TitleElement(String) ends with both colours null.
     */
    public TitleElement(Integer bgcolor, Integer color, String text) {
        this.text = text;
        this.titleColor = color;
        this.bgcolor = bgcolor;
    }

    public TitleElement(Integer bgcolor, Integer color, String text, boolean dividerVisible, int height) {
        this.text = text;
        this.titleColor = color;
        this.bgcolor = bgcolor;
        this.dividerVisible = dividerVisible;
        this.height = height;
    }

    public TitleElement(Integer color, String text) {
        this(null, color, text);
    }

    public TitleElement(String text) {
        this(null, text);
    }

    /**
     * Two titles are equal when their text matches and their title colours are either both null or
     * equal. Background, height, action and arrow are ignored. The other element's text must be
     * non-null, because equals is called on it.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof TitleElement && ((TitleElement) object).text.equals(this.text)&&(this.titleColor == null && ((TitleElement) object).titleColor == null || this.titleColor != null && this.titleColor.equals(((TitleElement) object).titleColor));
    }
}
