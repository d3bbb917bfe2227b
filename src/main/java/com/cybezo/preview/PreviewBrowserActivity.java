package com.cybezo.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.ItemMenuCreator;
import com.cybezo.common.MenuItemBean;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.preview.holder.ViewerButtonHolder;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.preview.page.BasePreviewFragment;
import com.cybezo.preview.page.PreviewPageFragment;
import com.cybezo.preview.processor.NewVersionFoundListener;
import com.cybezo.preview.processor.OnPageItemUpdateListener;
import com.cybezo.preview.processor.PreviewEventManagerView;
import com.cybezo.preview.processor.PreviewEventProcessor;
import com.cybezo.preview.processor.PrinterEventPresenter;
import com.cybezo.preview.processor.UpdateEventPresenter;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

import adapterdelegates.ItemClickListener;

/**
 * The preview page of a file (extra ItemInfo), titled with its name: its page loads the file and
 * shows it, with the toolbar (quick access, comments, share, more) acting on it. With several
 * files (extra item_list, or the files of an opened zip, zip_items) a tap on the page shows their
 * thumbnails; a tap on a thumbnail goes to that file's page. Subclasses may set the item before
 * onCreate and choose how it is loaded.
 */
public class PreviewBrowserActivity extends BaseActionBarActivity implements PreviewEventManagerView,
        OnPageItemUpdateListener, NewVersionFoundListener, IBookMarkView, IOfflineEventView {
    private FileItem previewItem;
    protected PreviewItemManager itemManager;
    private int currentPosition;
    private boolean canDelete;
    private BasePreviewFragment currentPage;
    private ViewerButtonHolder buttonHolder;
    private PreviewEventProcessor processor;
    private RecyclerView thumbGrid;
    private View toolbar;

    protected void setPreviewItem(FileItem fileItem) {
        previewItem = fileItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (previewItem == null) {
            previewItem = (FileItem) getIntent().getSerializableExtra("ItemInfo");
        }
        itemManager = new PreviewItemManager(previewItem, (ArrayList<FileItem>) getIntent().getSerializableExtra("item_list"));
        View root = getLayoutInflater().inflate(R.layout.preview_browser_activity, null);
        setContentView(root);
        toolbar = root.findViewById(R.id.preview_toolbar);
        thumbGrid = root.findViewById(R.id.preview_thumb_grid);

        processor = new PreviewEventProcessor(this, this);
        processor.setBookMarkPresenter(new BookMarkPresenter(this, this));
        processor.setPrinterPresenter(new PrinterEventPresenter(this));
        processor.setUpdateEventPresenter(new UpdateEventPresenter(this, this));
        processor.setHistoryVersionPresenter(new HistoryVersionEventPresenter(this, null));
        processor.setOfflineEventPresenter(new OfflineEventPresenter(this, this));

        buttonHolder = new ViewerButtonHolder(this);
        buttonHolder.bindViews(toolbar);
        buttonHolder.setClickListener(new ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String label, int position) {
                // The more button (3) opens the file's menu; the others are actions by label.
                if (position == 3) {
                    showItemMenu(getCurrentItem());
                } else {
                    processor.onActionClicked(getCurrentItem(), label);
                }
            }
        });

        loadPreviewPages();
        int size = getResources().getDimensionPixelSize(R.dimen.preview_thumb_size);
        thumbGrid.setLayoutManager(new GridLayoutManager(this, 4));
        thumbGrid.setAdapter(createAdapter(this, previewItem, new ImageSize(size, size), new PreviewItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                thumbGrid.setVisibility(View.GONE);
                showPage(position);
            }
        }));
        showPage(itemManager.indexOf(previewItem));
        processor.checkNewVersion(getSupportFragmentManager(), previewItem, this);
    }

    /**
     * Adds the files of an opened zip (extra zip_items) to the files the page goes through.
     */
    protected void loadPreviewPages() {
        itemManager.addItems((ArrayList<FileItem>) getIntent().getSerializableExtra("zip_items"));
    }

    protected RecyclerView.Adapter createAdapter(Context ctx, FileItem fileItem, ImageSize size, PreviewItemViewHolder.OnItemClickListener listener) {
        PreviewThumbGridAdapter adapter = new PreviewThumbGridAdapter(ctx, size, listener);
        adapter.setItems(itemManager.getItems());
        return adapter;
    }

    /**
     * Shows the page of the file at the position.
     */
    protected void showPage(int position) {
        currentPosition = position;
        FileItem item = getCurrentItem();
        currentPage = createPageFragment(position);
        currentPage.setPreviewRequest(getPreviewRequest(item));
        getSupportFragmentManager().beginTransaction().replace(R.id.preview_pages, currentPage).commit();
        onItemChanged(PermissionsManager.canDelete(item.parsePermissions()), item);
        if (getActionLayoutManager() != null) {
            updateTitle(item.getName(), itemManager.getItems().size(), position);
        }
    }

    public FileItem getCurrentItem() {
        return itemManager.getItems().get(currentPosition);
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(previewItem.getName()).setBackVisible(true).build());
        updateTitle(getCurrentItem().getName(), itemManager.getItems().size(), currentPosition);
        return true;
    }

    /**
     * The title names the file, with its place among several ("a.pdf (2/3)").
     */
    protected void updateTitle(String title, int pageCount, int currentPage) {
        getActionLayoutManager().setTitle(pageCount > 1 ? title + " (" + (currentPage + 1) + "/" + pageCount + ")" : title);
    }

    /**
     * The shown file or its details changed: the toolbar follows it; canDelete tells whether its
     * menu offers deleting.
     */
    protected void onItemChanged(boolean canDelete, BaseItem changedItem) {
        this.canDelete = canDelete;
        buttonHolder.setItem(changedItem);
    }

    /**
     * The file's menu as the preview offers it; without delete unless the page allows it.
     */
    private void showItemMenu(final FileItem item) {
        List<MenuItemBean> items = ItemMenuCreator.createFileMenuItems(this, item, true);
        for (int i = items.size() - 1; i >= 0 && !canDelete; i--) {
            if (getString(R.string.delete).equals(items.get(i).text)) {
                items.remove(i);
            }
        }
        BottomSlidingNewDialog menu = new SlidingMenuFactory(this).createItemMenu(item, items);
        menu.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean itemBean, View v, int position) {
                processor.onActionClicked(item, itemBean.text);
            }
        });
        menu.showDialog(this, "preview_more_menu");
    }

    public LoadPreviewRequest getPreviewRequest(FileItem fileItem) {
        return LoadPreviewRequest.getPreviewInstance(fileItem);
    }

    protected BasePreviewFragment createPageFragment(int position) {
        return new PreviewPageFragment();
    }

    /**
     * Whether the files' previews, their thumbnails among them, may be shown: the file's preview
     * permission.
     */
    protected boolean isPreviewEnabled() {
        return PermissionsManager.canPreview(previewItem.parsePermissions());
    }

    /**
     * A tap on the shown file: hides or shows the toolbar and the thumbnails.
     */
    public void onFileClick(FileItem fileItem) {
        toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        handlePageClick();
    }

    /**
     * Shows or hides the thumbnails of the files, when there are several and they may be
     * previewed.
     */
    protected void handlePageClick() {
        if (itemManager.getItems().size() > 1 && isPreviewEnabled()) {
            thumbGrid.setVisibility(thumbGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Saves the shown picture into the device's photo album.
     */
    public void saveToAlbum(FileItem item) {
        PreviewParams params = currentPage.getCurrentPreviewable() != null ? currentPage.getCurrentPreviewable().getPreviewParams() : null;
        if (params == null || !params.isLocal()) {
            MessageToast.show(this, getString(R.string.image_save_to_photo_album_fail));
            return;
        }
        processor.saveImageToAlbum(item, params.getPath(), FileTypeCheck.getMimeType(item.getName()));
    }

    /**
     * Loads the shown file's page again.
     */
    @Override
    public void refresh() {
        showPage(currentPosition);
    }

    @Override
    public BasePreviewFragment getPreviewFragment(FileItem fileItem) {
        return currentPage != null && getCurrentItem().id == fileItem.id ? currentPage : null;
    }

    @Override
    public void switchPreviewMode(FileItem fileItem) {
        refresh();
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        for (BaseItem item : items) {
            if (item.id == getCurrentItem().id) {
                buttonHolder.setItem(item);
            }
        }
    }

    @Override
    public void onItemsAdded(BaseItem... items) {
    }

    @Override
    public void onItemsDeleted(BaseItem... items) {
        for (BaseItem item : items) {
            if (item.id == getCurrentItem().id) {
                finish();
            }
        }
    }

    /**
     * The file's download (its menu's keep offline) shows nothing here beyond the presenter's
     * messages; the menu offers to remove it once stored.
     */
    @Override
    public void onOfflineStart(OfflineItem offlineItem) {
    }

    @Override
    public void onOfflineFault(OfflineItem offlineItem, Exception e) {
    }

    @Override
    public void onOfflineSuccess(OfflineItem offlineItem, boolean wasOffline) {
    }

    @Override
    public void onOfflineCancel(OfflineItem offlineItem) {
    }

    @Override
    public void onItemLoading(FileItem fileItem) {
        processor.showLoading(getString(R.string.preview_updating), "preview_update");
    }

    /**
     * changed: the newer version was fetched, and is shown.
     */
    @Override
    public void onItemUpdated(final FileItem fileItem, final boolean changed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processor.hideLoading("preview_update");
                MessageToast.show(PreviewBrowserActivity.this, getString(changed ? R.string.preview_updated : R.string.preview_already_latest));
                if (changed) {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onItemChanged(FileItem fileItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processor.hideLoading("preview_update");
                MessageToast.show(PreviewBrowserActivity.this, getString(R.string.preview_update_failed));
            }
        });
    }

    @Override
    public void onUpdateConfirmed() {
        processor.update(getCurrentItem(), null);
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean bean, boolean isSuccess) {
        buttonHolder.setItem(getCurrentItem());
    }
}
