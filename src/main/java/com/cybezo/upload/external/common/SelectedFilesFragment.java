/*
 * Shows the files passed in the "selectedFiles" argument, using a file-row delegate plus a header
 * row that toggles between the expanded and collapsed list. The list is read in createView, so
 * getSelectedFiles gives null until the view exists.
 */
package com.cybezo.upload.external.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.folderlist.home.ServiceHeader;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.external.adapter.ExternsionDelegateAdapter;
import com.cybezo.upload.external.adapter.ExternsionFileItemDelegate;
import com.cybezo.xmut.R;

import java.util.ArrayList;

import adapterdelegates.ItemClickListener;

/**
 * The files to upload ("selectedFiles"), each with an editable name; more than three show
 * collapsed, with a row that expands or collapses them.
 */
public class SelectedFilesFragment extends BaseFragment {
    private ArrayList<UploadFileBeen> files;
    private OnFileBeenRenameListener renameListener;

    /**
     * Returns this so the call can be chained after the constructor. The bundle must hold
     * "selectedFiles" before the view is created.
     */
    public SelectedFilesFragment withArguments(Bundle args) {
        setArguments(args);
        return this;
    }

    public ArrayList<UploadFileBeen> getSelectedFiles() {
        return files;
    }

    public void setOnFileBeenRenameListener(OnFileBeenRenameListener listener) {
        renameListener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The argument has to be an ArrayList of UploadFileBeen, because the cast assumes it.
        files = (ArrayList<UploadFileBeen>) getArguments().getSerializable("selectedFiles");
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        final ExternsionDelegateAdapter adapter = new ExternsionDelegateAdapter(getContext(), files);
        adapter.addDelegate(new ExternsionFileItemDelegate(getContext()));
        ServiceHeader expandRow = new ServiceHeader(getContext());
        expandRow.setOnItemClickListener(new ItemClickListener<ExpandElement>() {
            @Override
            public void onItemClick(View view, ExpandElement element, int position) {
                // expand holds the current state, so an expanded list collapses and a collapsed
                // one expands.
                if (element.expand) {
                    adapter.collapse();
                } else {
                    adapter.expand();
                }
            }
        });
        adapter.addDelegate(expandRow);
        list.setAdapter(adapter);
        // The list starts collapsed, and the header row then switches between the two states.
        adapter.collapse();
        return list;
    }
}
