package com.cybezo.transfer.upload;

import android.view.View;

import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.xmut.R;
import com.moka.mvvm.ViewBinder;
import com.moka.mvvm.ViewModel;

import java.util.List;

/**
 * Binds UploadViewModel to the upload page. initView fills the controller's view fields,
 * dataBindObserver registers the observers, and executeCommand routes commands to the view model.
 */
public final class UploadViewBinderImpl extends ViewBinder {
    UploadViewModel viewModel;
    private UploadViewController viewController;

    public UploadViewBinderImpl(UploadViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public UploadViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void setViewModel(ViewModel viewModel) {
        // The cast throws ClassCastException for any other ViewModel type, so getViewModel can
        // return the field without casting.
        this.viewModel = (UploadViewModel) viewModel;
    }

    @Override
    public void initView(View view) {
        // These fields are written straight into the controller and stay null until initView has
        // run.
        this.viewController.recyclerView = (android.support.v7.widget.RecyclerView) view.findViewById(R.id.recycler_view);
        this.viewController.pageContainer = (com.cybezo.widget.view.PageContainer) view.findViewById(R.id.page_content);
        this.viewController.refreshLayout = (com.cybezo.view.CustomRefreshLayout) view.findViewById(R.id.refresh_layout);

    }

    @Override
    public void dataBind() {
        List<UploadRecord> tmp1 = viewModel.uploadRecordList().get();
        Boolean tmp2 = viewModel.loadingState().get();
        UploadRecord tmp3 = viewModel.uploadRecordItemChanged().get();

    }

    @Override
    public void dataBindObserver() {
        // Each of the six observables gets its own observer; $1 to $3 watch the get* observables,
        // $4 to $6 the plain ones.
        viewModel.getUploadRecordList().addObserver(new UploadViewBinderImpl$1(this));
        viewModel.getLoadingState().addObserver(new UploadViewBinderImpl$2(this));
        viewModel.getUploadRecordItemObservable().addObserver(new UploadViewBinderImpl$3(this));
        viewModel.uploadRecordList().addObserver(new UploadViewBinderImpl$4(this));
        viewModel.loadingState().addObserver(new UploadViewBinderImpl$5(this));
        viewModel.uploadRecordItemChanged().addObserver(new UploadViewBinderImpl$6(this));
    }

    @Override
    public void executeCommand(String command, Object... paras) {
        // Only "refresh" and "preview" are handled here; anything else goes to the superclass.
        if ("refresh".equals(command)) {
            viewModel.refresh();
        } else if ("preview".equals(command)) {
            // "preview" expects an UploadRecord as the first argument; an empty paras array
            // throws.
            viewModel.preview((UploadRecord) paras[0]);
        } else {
            super.executeCommand(command, paras);
        }
    }
}
