/*
 * Shows a one-row list whose single item is a shared element object; the delegate draws the
 * shortcut row and reports taps on its entries to UploadMenuListener by the entry's text.
 * UploadMenuListener matches that text against string resources: some entries act at once through
 * the ItemEventProcesser or FileUploadPresenter, while the photograph and yiqixie entries open a
 * bottom dialog whose listeners pass the chosen entry's text back to the processor. The processor
 * is created in onCreate, so taps and activity results rely on onCreate having run first. Most
 * entries also log an analytics event.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Single-row section with the upload shortcuts: create folder, photo, yiqixie, upload file and
 * document scan; the taps go to the item actions (presenter) with no location.
 */
public class HomeUploadFragment extends BaseMixedListDataFragment {
    /**
     * The one instance getItem returns, so the single row always binds the same object.
     */
    private final HomeUploadFragment$UploadElement element = new HomeUploadFragment$UploadElement();
    /**
     * Package-private so the nested listeners can reach it through the fragment; null until
     * onCreate runs.
     */
    ItemEventProcesser presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ItemEventProcesser(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor gets the first look at every activity result; only a result it reports as
        // not handled (false) reaches the default handling.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Object getItem(int position) {
        // Position is ignored; with getItemCount fixed at 1 only position 0 is asked for.
        return element;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        HomeUploadFragment$UploadDelegate delegate = new HomeUploadFragment$UploadDelegate(getContext());
        // The listener keeps the fragment to reach its presenter, context and strings.
        delegate.setListener(new UploadMenuListener(this));
        delegates.add(delegate);
    }

    static class UploadMenuListener implements DropdownMenuMaker$OnMenuItemClickedListener {
        final HomeUploadFragment fragment;

        UploadMenuListener(HomeUploadFragment homeUploadFragment) {
            this.fragment = homeUploadFragment;
        }

        @Override
        public void onMenuItemClicked(View view, int index, String menuString) {
            // Assumes the host context is a BaseActivity; the dialogs below are shown on it.
            BaseActivity activity = (BaseActivity) this.fragment.getContext();
            // Entries are matched by display text against the current locale's strings, so a menu
            // label must equal one of these resources exactly; text matching none of them does
            // nothing.
            if (this.fragment.getString(R.string.create_folder).equals(menuString)) {
                // A null location leaves the target to the processor, as in every branch here.
                this.fragment.presenter.createFolder(null, true);
                AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_create_newfolder);
            } else if (this.fragment.getString(R.string.menu_photo).equals(menuString)) {
                AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_take_photo);
                FileUploadPresenter.startThirdPartyUpload(this.fragment);
            } else if (this.fragment.getString(R.string.menu_photo_select).equals(menuString)) {
                // Same call as the next branch except for the upload type: images here, all files
                // there.
                FileUploadPresenter.startSingleUpload((BasePageInterface) this.fragment, (SpaceLocation) null, (UploadFileBeen) null, UploadType.image);
                AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_photo);
            } else if (this.fragment.getString(R.string.uploadfile).equals(menuString)) {
                FileUploadPresenter.startSingleUpload((BasePageInterface) this.fragment, (SpaceLocation) null, (UploadFileBeen) null, UploadType.allfiles);
                AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_other_file);
            } else if (this.fragment.getString(R.string.photograph).equals(menuString)) {
                // The dialog is built with the current user's yiqixie flag; its choice goes to
                // PhotoMenuListener.
                BottomSlidingNewDialog photoSelectDialog = new SlidingMenuFactory(this.fragment.getContext()).createPhotoMenuDialog(AppDataCache.getCurrentUser().isYiQiXieEnable());
                photoSelectDialog.setOnMenuItemClickListener(new PhotoMenuListener(this));
                // The second argument is the string the dialog is shown under.
                photoSelectDialog.showDialog(activity, this.fragment.getString(R.string.photo));
            } else if (this.fragment.getString(R.string.yiqixie).equals(menuString)) {
                BottomSlidingNewDialog yiqixieDialog = new SlidingMenuFactory(this.fragment.getContext()).createYiqixieMenuDialog();
                yiqixieDialog.setOnMenuItemClickListener(new YiqixieMenuListener(this));
                yiqixieDialog.showDialog(activity, this.fragment.getString(R.string.yiqixie));
            } else if (this.fragment.getString(R.string.scan).equals(menuString)) {
                AnalysisManager.onEvent(this.fragment.getContext(), EventType.FolderMain_upload_document_scan);
                // Scan is passed to the processor by its text, the same route the dialog entries
                // take.
                this.fragment.presenter.handleUploadMenu((SpaceLocation) null, menuString);
            }
        }
    }

    static class PhotoMenuListener implements MenuItemClickListener {
        final UploadMenuListener menuListener;

        PhotoMenuListener(UploadMenuListener listener) {
            this.menuListener = listener;
        }

        @Override
        public void onMenuItemClick(MenuItemBean item, View view, int position) {
            // The chosen text is handed on before the event checks, so an entry with no event
            // below still reaches the processor; events are logged only for take photo, photo and
            // scan.
            this.menuListener.fragment.presenter.handleUploadMenu((SpaceLocation) null, item.text);
            if (this.menuListener.fragment.getString(R.string.take_photo).equals(item.text)) {
                AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_take_photo);
            } else if (this.menuListener.fragment.getString(R.string.photo).equals(item.text)) {
                AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_upload_photo);
            } else if (this.menuListener.fragment.getString(R.string.scan).equals(item.text)) {
                AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_upload_document_scan);
            }
        }
    }

    static class YiqixieMenuListener implements MenuItemClickListener {
        final UploadMenuListener menuListener;

        YiqixieMenuListener(UploadMenuListener listener) {
            this.menuListener = listener;
        }

        @Override
        public void onMenuItemClick(MenuItemBean item, View view, int position) {
            // As in PhotoMenuListener, every choice reaches the processor first; only the doc and
            // excel entries log an event.
            this.menuListener.fragment.presenter.handleUploadMenu((SpaceLocation) null, item.text);
            if (this.menuListener.fragment.getString(R.string.yiqixie_doc).equals(item.text)) {
                AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_create_yiqixie_doc);
            } else if (this.menuListener.fragment.getString(R.string.yiqixie_excel).equals(item.text)) {
                AnalysisManager.onEvent(this.menuListener.fragment.getContext(), EventType.FolderMain_create_yiqixie_xls);
            }
        }
    }
}
