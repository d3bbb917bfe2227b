package com.cybezo.preview.page;

import android.net.Uri;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.Header;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.PreviewYiqixieHelper$GetYiqixieStateCallback;

import java.util.ArrayList;
import java.util.List;

class PreviewPageloadPresenter$2 implements PreviewYiqixieHelper$GetYiqixieStateCallback {
    final PreviewPageloadPresenter presenter;

    PreviewPageloadPresenter$2(PreviewPageloadPresenter previewPageloadPresenter) {
        this.presenter = previewPageloadPresenter;
    }

    @Override
    public void onStateResolved(FileItem item, String state) {
        // Auth-Token goes first, then any extra headers from NetUtils. A null or empty list adds
        // nothing.
        List<Header> headers = new ArrayList();
        headers.add(new Header("Auth-Token", NetworkManager.getAuthToken()));
        List<Header> thirdHeader = NetUtils.getHeaders();
        if (!(thirdHeader == null || thirdHeader.isEmpty())) {
            headers.addAll(thirdHeader);
        }
        // The resolved state string is used directly as the URL to load.
        this.presenter.fragment.loadLocalSource(this.presenter.request, PreviewParams.fromUrl(Uri.parse(state), item.getName(), headers));
    }

    @Override
    public void onStateError(NetworkException exception) {
        // Passes null for the second argument, since no extra detail is known on error.
        this.presenter.fragment.onLoadFailed(this.presenter.request, null, exception);
    }
}
