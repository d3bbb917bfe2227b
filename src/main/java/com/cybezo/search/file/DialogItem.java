package com.cybezo.search.file;

/**
 * One row of a menu dialog: its text and the value it stands for. Rows of equal values are equal.
 */
public class DialogItem {
    private final String text;
    private final Object value;

    public DialogItem(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DialogItem && value.equals(((DialogItem) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
