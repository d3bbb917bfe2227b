/*
 * Describes one popup-menu entry: text, optional icons, type, enabled flag and styling, set
 * through chainable setters that return this. Every constructor chain ends in the three-argument
 * form, which sets the type to normal before the MenuType constructor overrides it. Text colours
 * fall back to class defaults while none has been set.
 */
package com.cybezo.common;

import android.graphics.Color;
import android.view.Gravity;

import java.io.Serializable;

public class MenuItemBean implements Serializable {
    public enum MenuType {
        normal, title, check, confirm, cancel
    }

    /**
     * Returned by getTextColorEnable whenever text_color is still null.
     */
    private static final int defaultEnableTextColor = Color.parseColor("#6ca2ff");
    private static final int defaultDisableTextColor = Color.parseColor("#dbdcdd");
    public String text;
    /**
     * Boxed so that null can mean "not set", which selects the default colour.
     */
    public Integer text_color;
    public Integer disable_text_color;
    public int ImageResNormal;
    public int ImageResDissable;
    public MenuType type;
    public boolean enable = true;
    public int bgColor = Color.WHITE;
    public int gravity = Gravity.LEFT;
    public int textSize;
    public int view_id;

    public MenuItemBean setId(int id) {
        this.view_id = id;
        return this;
    }

    public MenuItemBean(String text) {
        this(0, text);
    }

    public MenuItemBean(int ImageResNormal, String text) {
        this(ImageResNormal, text, true);
    }

    /**
     * For typed rows such as title or cancel, the text stays null until setText is called.
     */
    public MenuItemBean(MenuType type) {
        this(0, null);
        setMenuType(type);
    }

    /**
     * Leaves the disabled icon at 0 and then applies the enabled flag.
     */
    public MenuItemBean(int ImageResNormal, String text, boolean enable) {
        this(ImageResNormal, 0, text);
        setEnable(enable);
    }

    public MenuItemBean(int ImageResNormal, int ImageResDissable, String text) {
        this.ImageResNormal = ImageResNormal;
        this.ImageResDissable = ImageResDissable;
        this.text = text;
        setMenuType(MenuType.normal);
    }

    public MenuItemBean setText(String text) {
        this.text = text;
        return this;
    }

    public MenuItemBean setImageResNormal(int i) {
        ImageResNormal = i;
        return this;
    }

    public MenuItemBean setImageResDissable(int i) {
        ImageResDissable = i;
        return this;
    }

    public MenuItemBean setMenuType(MenuType type) {
        this.type = type;
        return this;
    }

    public MenuItemBean setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public MenuItemBean setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public MenuItemBean setTextColor(int txColor) {
        // Keeps the default grey as the disabled colour.
        return setTextColor(txColor, defaultDisableTextColor);
    }

    public MenuItemBean setTextColor(int txColor, int disableTxColor) {
        this.text_color = txColor;
        this.disable_text_color = disableTxColor;
        return this;
    }

    public MenuItemBean setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Picks the colour from the current enable flag. For example, an entry built with
     * setEnable(false) and no colours set returns defaultDisableTextColor.
     */
    public int getTextColor() {
        return enable ? getTextColorEnable() : getTextColorDisable();
    }

    public int getTextColorDisable() {
        return disable_text_color == null ? defaultDisableTextColor : disable_text_color;
    }

    public int getTextColorEnable() {
        return text_color == null ? defaultEnableTextColor : text_color;
    }

    public MenuItemBean setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * Entries are equal when both type and text match; icons, colours, id and enable state are not
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MenuItemBean && type.equals(((MenuItemBean) obj).type) && text.equals(((MenuItemBean) obj).text);
    }
}
