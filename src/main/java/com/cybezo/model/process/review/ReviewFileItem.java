package com.cybezo.model.process.review;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file under review: a given version of the file source_item_id.
 */
public class ReviewFileItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public long source_item_id;
    public String name;
    public long size;
    public int version;
    public String file_version_key;
    public String preview_category;

    /**
     * Files become review items of their current version; review items are kept as they are;
     * null gives an empty list.
     */
    public static List<ReviewFileItem> from(List<?> items) {
        List<ReviewFileItem> list = new ArrayList<>();
        if (items == null) {
            return list;
        }
        for (Object item : items) {
            if (item instanceof ReviewFileItem) {
                list.add((ReviewFileItem) item);
            } else if (item instanceof FileItem) {
                FileItem file = (FileItem) item;
                ReviewFileItem reviewItem = new ReviewFileItem();
                reviewItem.source_item_id = file.id;
                reviewItem.name = file.name;
                reviewItem.size = file.size;
                reviewItem.version = file.getVersion();
                reviewItem.file_version_key = file.getFile_version_key();
                reviewItem.preview_category = file.getPreview_category();
                list.add(reviewItem);
            }
        }
        return list;
    }

    /**
     * Online documents have no versions to review.
     */
    public boolean isYiqixie() {
        return PreviewType.Category.yiqixie.name().equals(preview_category);
    }

    /**
     * The file this item reviews, at this item's version.
     */
    public FileItem convertToOriginFileItem() {
        FileItem item = new FileItem();
        item.id = source_item_id;
        item.type = BaseItem.FILE;
        item.name = name;
        item.size = size;
        item.version = version;
        item.setFile_version_key(file_version_key);
        item.setPreview_category(preview_category);
        return item;
    }
}
