package com.cybezo.preview;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.page.BasePreviewFragment;
import com.cybezo.preview.page.PreviewPageFragment;
import com.cybezo.xmut.R;

/**
 * The preview page of a file (extra ItemInfo), titled with its name: its page loads the file and
 * shows it. Subclasses may set the item before onCreate and choose how it is loaded.
 */
public class PreviewBrowserActivity extends BaseActionBarActivity {
    private FileItem previewItem;

    protected void setPreviewItem(FileItem fileItem) {
        previewItem = fileItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (previewItem == null) {
            previewItem = (FileItem) getIntent().getSerializableExtra("ItemInfo");
        }
        FrameLayout pages = new FrameLayout(this);
        pages.setId(R.id.preview_pages);
        setContentView(pages);
        BasePreviewFragment page = createPageFragment(0);
        page.setPreviewRequest(getPreviewRequest(previewItem));
        getSupportFragmentManager().beginTransaction().replace(R.id.preview_pages, page).commit();
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(previewItem.getName()).setBackVisible(true).build());
        return true;
    }

    public LoadPreviewRequest getPreviewRequest(FileItem fileItem) {
        return LoadPreviewRequest.getPreviewInstance(fileItem);
    }

    protected BasePreviewFragment createPageFragment(int position) {
        return new PreviewPageFragment();
    }
}
