package com.cybezo.model.item;

import java.io.Serializable;

/**
 * Preview kinds (Category), where a preview is shown (Container), and the answer of
 * /file/get_preview_status.
 */
public class PreviewType {

    /**
     * Constant names are the lower-case spellings that name() and valueOf() use.
     */
    public enum Category {
        other, pdf, image, video, audio, yiqixie, image_64, image_128, image_256, image_1024, image_2048, image_video_720, pdf_enc, wopi, unknown
    }

    public enum Container {
        /**
         * The constant is named _native because native is a Java keyword; its stored value is still
         * "native".
         */
        web("web"), _native("native");

        private String value;

        Container(String value) {
            this.value = value;
        }

        /**
         * The match on "web" is exact and case-sensitive, and anything else, null included, yields
         * _native.
         */
        public static Container create(String value) {
            return web.value().equals(value) ? web : _native.value().equals(value) ? _native : _native;
        }

        public String value() {
            return value;
        }

    }

    /**
     * Body of /file/get_preview_status: whether the preview is watermarked, and the container
     * (Container.value()) and category chosen to show it.
     */
    public static class PreviewStatusResponse implements Serializable {
        public boolean is_watermark;
        public String container;
        public String category;
    }
}
