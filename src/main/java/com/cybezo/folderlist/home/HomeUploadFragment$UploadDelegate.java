/*
 * Adapter delegate that inflates the folder_home_upload layout into a Holder and, on each bind,
 * passes the current user settings and its stored menu listener to that holder. Call setListener
 * before rows are bound, because each holder copies the listener at bind time.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.anim.DropdownMenuMaker$OnMenuItemClickedListener;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.List;

class HomeUploadFragment$UploadDelegate extends ListAdapterDelegate {
    /**
     * Package-visible so Holder's click handlers can read label strings from it.
     */
    Context context;
    private DropdownMenuMaker$OnMenuItemClickedListener listener;

    public HomeUploadFragment$UploadDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new HomeUploadFragment$UploadDelegate$Holder(this, LayoutInflater.from(this.context).inflate(R.layout.folder_home_upload, parent, false));
    }

    public void setListener(DropdownMenuMaker$OnMenuItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Settings are read fresh from SettingProvider on each bind, so a change shows at the next
     * rebind. The cast assumes vh was created by onCreateViewHolder here.
     */
    protected void bindElement(HomeUploadFragment$UploadElement item, int pos, RecyclerView.ViewHolder vh, List<Object> payloads) {
        ((HomeUploadFragment$UploadDelegate$Holder) vh).bind(SettingProvider.getCurrentUser(this.context), this.listener);
    }

    // Forwards the untyped bind call to the typed one.
    @Override
    protected void onBindViewHolder(Object item, int pos, RecyclerView.ViewHolder vh, List payloads) {
        bindElement((HomeUploadFragment$UploadElement) item, pos, vh, payloads);
    }
}
