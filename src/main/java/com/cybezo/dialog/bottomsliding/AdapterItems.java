package com.cybezo.dialog.bottomsliding;

/**
 * An entry of a sliding menu: its text and the object it stands for.
 */
public class AdapterItems<T> {
    public final String text;
    public final T extend;

    public AdapterItems(String text, T extend) {
        this.text = text;
        this.extend = extend;
    }
}
