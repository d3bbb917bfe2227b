/*
 * Backs a file list that mixes file items, upload records and an optional search header in one
 * display list. Each change first edits displayList, then calls display() to rebuild what is
 * shown, then notifies the adapter for one position or for the whole data set. An upload record
 * can be replaced in place by the FileItem it carries once the upload succeeds.
 */
package com.cybezo.folderlist.adapters;

import adapterdelegates.adapter.ListDelegationAdapter;
import adapterdelegates.display.BaseDisplayList;
import adapterdelegates.display.SimpleDisplayList;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.listfilter.BasePredicate;
import com.cybezo.listfilter.FilterList;
import com.cybezo.model.ModelViewType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.utils.AppDebug;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.List;

public class FileListAdapterNew extends ListDelegationAdapter<Serializable> {

    /**
     * Handed to setElements in the constructor; every method here changes the adapter's contents
     * only through this list.
     */
    private BaseDisplayList displayList = new SimpleDisplayList<>();

    public FileListAdapterNew(Context context, boolean hasSearch) {
        setElements(displayList);
        if (hasSearch) {
            displayList.insertHeader(new SearchElement(context.getString(R.string.search_files), R.drawable.vc_sort));
        }
    }

    /**
     * A succeeded record that carries a FileItem is swapped for that item at the record's list
     * index. The notified position is then taken from displayPosition after display(), not from
     * that list index. In every other case the record itself is refreshed with an empty payload.
     */
    public void onUploadRecordUpdated(UploadRecord uploadRecord) {
        if (uploadRecord.isSucceed() && uploadRecord.fileItem != null) {
            int index = displayList.indexOf(uploadRecord);
            if (index != -1) {
                FileItem fileItem = uploadRecord.fileItem;
                displayList.set(index, fileItem);
                displayList.display();
                int position = displayList.displayPosition(fileItem);
                notifyItemChanged(position);
            } else {
                AppDebug.debug("FileListAdapterNew", " ===============================>>>>>>>>>> index " + index + " uploadRecord " + uploadRecord);
            }
        } else {
            updateItem(uploadRecord, "");
        }

        AppDebug.debug("FileListAdapterNew", " ===============================>>>>>>>>>> uploadRecord " + uploadRecord);
    }

    public void refreshItem(Serializable BaseItem) {
        int index = displayList.update(BaseItem);
        if (index != -1) {
            notifyItemChanged(index);
        }

    }

    /**
     * A position of -1 after display() means the item is not displayed, so nothing is notified.
     */
    public void addItemToTop(Serializable item) {
        if (item != null) {
            displayList.add(0, item);
            displayList.display();
            int position = displayList.displayPosition(item);
            if (position != -1) {
                notifyItemInserted(position);
            }
        }
    }

    public void updateItem(Serializable item, String extra) {
        int index = displayList.update(item);
        if (index != -1) {
            notifyItemChanged(index, extra);
        }
    }

    /**
     * A refresh clears the list. Otherwise the list is narrowed with a predicate on the
     * upload_record view type instead of being cleared; in both cases the new items are then
     * appended and the whole display is rebuilt.
     */
    public void setItems(List<BaseItem> baseItems, boolean isRefresh) {
        if (isRefresh) {
            displayList.clear();
        } else {
            FilterList.filter(displayList, new BasePredicate(ModelViewType.upload_record));
        }

        if (baseItems != null) {
            displayList.addAll(baseItems);
        }

        displayList.display();
        notifyDataSetChanged();
    }

    public void addItemsToTop(List<BaseItem> items) {
        if (items != null) {
            displayList.addAll(0, items);
            displayList.display();
            notifyDataSetChanged();
        }
    }

    public void removeItems(List items) {
        displayList.removeAll(items);
        displayList.display();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return displayList.isEmptyList();
    }

    /**
     * Filters with a predicate on the file view type, then inserts the records at list index 0
     * before rebuilding the display.
     */
    public void setUploadRecords(List<UploadRecord> records) {
        FilterList.filter(displayList, new BasePredicate(ModelViewType.file));
        if (records != null) {
            displayList.addAll(0, records);
        }

        displayList.display();
        notifyDataSetChanged();
    }

    /**
     * Replaces the record in place when it is present; otherwise the file is inserted at the top
     * through addItemToTop.
     */
    public void replaceUploadItem(FileItem fileItem, UploadRecord uploadRecord) {
        int index = displayList.indexOf(uploadRecord);
        if (index != -1) {
            displayList.set(index, fileItem);
            displayList.display();
            int position = displayList.displayPosition(fileItem);
            notifyItemChanged(position);
        } else {
            addItemToTop(fileItem);
        }

    }
}
