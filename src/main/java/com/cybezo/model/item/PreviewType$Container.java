package com.cybezo.model.item;

public enum PreviewType$Container {
    /**
     * The constant is named _native because native is a Java keyword; its stored value is still
     * "native".
     */
    web("web"), _native("native");

    private String value;

    PreviewType$Container(String value) {
        this.value = value;
    }

    /**
     * The match on "web" is exact and case-sensitive, and anything else, null included, yields
     * _native.
     */
    public static PreviewType$Container create(String value) {
        return web.value().equals(value) ? web : _native.value().equals(value) ? _native : _native;
    }

    public String value() {
        return value;
    }

}
