package com.cybezo.listfilter;

import com.cybezo.model.ModelViewType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.transfer.UploadRecord;

/**
 * Keeps the rows of one kind: file and folder items, or upload records.
 */
public class BasePredicate implements FilterList.Filter<Object> {
    private final ModelViewType type;

    public BasePredicate(ModelViewType type) {
        this.type = type;
    }

    @Override
    public boolean isRequired(Object element) {
        return type == ModelViewType.file ? element instanceof BaseItem : element instanceof UploadRecord;
    }
}
