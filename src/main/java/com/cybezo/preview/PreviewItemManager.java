package com.cybezo.preview;

import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * The files a preview page goes through: the given list, or the one file shown.
 */
public class PreviewItemManager {
    private final ArrayList<FileItem> items = new ArrayList<>();

    public PreviewItemManager(FileItem item, ArrayList<FileItem> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
        if (indexOf(item) < 0) {
            items.add(0, item);
        }
    }

    public void addItems(ArrayList<FileItem> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    /**
     * The position of the file (by id), -1 when it isn't among them.
     */
    public int indexOf(FileItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == item.id) {
                return i;
            }
        }
        return -1;
    }
}
