/*
 * Builds the row list for the participant's page from one collection, an invalid flag, this
 * device's upload records and the user's handed-in files. Each setter changes one of these fields
 * and calls refresh, which rebuilds all rows and hands them to the base adapter. The rows are the
 * collection header, then either one message row or the caption followed by the uploads and then
 * the files.
 */
package com.cybezo.process.collection.adapter;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.process.collection.delegate.UploadTextDelegate;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The participant's page: the collection's header, then the caption over this device's uploads
 * into it and the files the user has handed in.
 */
public class ParticipantCollectionInfoAdapter extends ListDelegationAdapter<Object> {
    private final Context context;
    private CollectionProcess process;
    /**
     * Set by showInvalidState and cleared by setProcess, so loading a collection again drops the
     * invalid message.
     */
    private boolean invalid;
    private final List<CollectionUploadRecord> uploadRecords = new ArrayList<>();
    private final List<CollectionItem> items = new ArrayList<>();

    public ParticipantCollectionInfoAdapter(Context context) {
        this.context = context;
    }

    public CollectionProcess getProcess() {
        return process;
    }

    public void setProcess(CollectionProcess process) {
        this.process = process;
        invalid = false;
        refresh();
    }

    public void showInvalidState() {
        invalid = true;
        refresh();
    }

    /**
     * The uploads to show; withoutCommitted leaves out those already handed in (they are among
     * the files loaded with them).
     */
    public void setUploadRecords(List<CollectionUploadRecord> records, boolean withoutCommitted) {
        uploadRecords.clear();
        for (CollectionUploadRecord record : records) {
            // With withoutCommitted set, records in state commit_success are dropped; with it
            // unset, every record is kept.
            if (!withoutCommitted || record.state != CollectionUploadRecord.State.commit_success) {
                uploadRecords.add(record);
            }
        }
        refresh();
    }

    public void removeUploadRecords(List<CollectionUploadRecord> records) {
        // Matches records by equals, so the caller must pass the same records or equal ones.
        uploadRecords.removeAll(records);
        refresh();
    }

    public void updateRecord(CollectionUploadRecord record) {
        // A record already in the list is not added again; the refresh still redraws it, so a
        // changed progress shows.
        if (!uploadRecords.contains(record)) {
            uploadRecords.add(record);
        }
        refresh();
    }

    public void setItems(List<CollectionItem> list) {
        items.clear();
        items.addAll(list);
        refresh();
    }

    /**
     * Without a process nothing is shown; the invalid message wins over the empty one, and the
     * caption appears only when there is at least one upload or file.
     */
    private void refresh() {
        List<Object> rows = new ArrayList<>();
        if (process != null) {
            rows.add(process);
            if (invalid) {
                VerticalEmptyDelegate.Element element = new VerticalEmptyDelegate.Element();
                element.text = context.getString(R.string.collection_is_invailed);
                rows.add(element);
            } else if (uploadRecords.isEmpty() && items.isEmpty()) {
                VerticalEmptyDelegate.Element element = new VerticalEmptyDelegate.Element();
                element.text = context.getString(R.string.collection_nothing_handed_in);
                rows.add(element);
            } else {
                rows.add(new UploadTextDelegate.Element());
                rows.addAll(uploadRecords);
                rows.addAll(items);
            }
        }
        // super.setItems hands the rows to the adapter itself; this class's own setItems instead
        // replaces the handed-in files.
        super.setItems(rows);
    }
}
