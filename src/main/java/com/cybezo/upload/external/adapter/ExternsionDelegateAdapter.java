/*
 * Feeds a list of upload files to a delegation adapter that shows either all of them or only the
 * first three. When there are more than three files, the list is collapsible and an ExpandElement
 * footer carrying the file count marks which state is shown. collapse() and expand() replace the
 * displayed items, set the footer's flag and redraw. setFiles swaps the list and rebuilds the
 * footer but does not redraw; a later collapse() or expand() call does that.
 */
package com.cybezo.upload.external.adapter;

import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;

import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class ExternsionDelegateAdapter extends ListDelegationAdapter {
    private ArrayList<UploadFileBeen> files;
    boolean collapsible;
    private Context context;
    public ExternsionDelegateAdapter(Context context,ArrayList<UploadFileBeen> files){
        this.context = context;
        this.files = files;
        // Lists of three or fewer files get no footer. For example, 5 files make the list
        // collapsible and 3 do not.
        collapsible = files.size() > 3;
        if(collapsible) {
            expandElement = new ExpandElement(true,files.size());
            expandElement.setTextColor(context.getResources().getColor(R.color.black));
        }
    }
    private void insertFooter2() {
        getElements().insertFooter(expandElement);
        getElements().display();
    }
    private void updateFooter2() {
        getElements().updateFooter(expandElement);
        getElements().display();
    }
    public void setFiles(ArrayList<UploadFileBeen> files){
        this.files = files;
        // Applies the constructor's rule again. When the new list has three or fewer files, an
        // older expandElement is kept but no longer touched by collapse or expand.
        collapsible = files.size() > 3;
        if(collapsible) {
            expandElement = new ExpandElement(true,files.size());
            expandElement.setTextColor(context.getResources().getColor(R.color.black));
        }
    }
    /**
     * Null until a list of more than three files is given, and only used while collapsible is
     * true.
     */
    ExpandElement expandElement;
    public void collapse(){
        ArrayList<UploadFileBeen> fileBeens = new ArrayList<>();
        // Shows at most the first three files. With 5 files, indices 0 to 2 are shown; with 2
        // files, both are shown.
        for (int i = 0;i<3 && i < files.size(); i++) {
            fileBeens.add(files.get(i));
        }
        setItems(fileBeens);
        if(collapsible) {
            expandElement.expand = false;
            // expand updates the footer rather than inserting it, so it assumes collapse has
            // already put the footer in place.
            insertFooter2();
        }
        notifyDataChanged();
    }
    public void expand(){
        // Shows the stored list object itself rather than a copy.
        ArrayList<UploadFileBeen> fileBeens = files;
        setItems(fileBeens);

        if(collapsible) {
            expandElement.expand = true;
            updateFooter2();
        }
        notifyDataChanged();
    }
    public ArrayList<UploadFileBeen> getFiles(){
        return files;
    }

}
