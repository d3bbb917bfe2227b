/*
 * Connects an upload-records screen to its UploadViewModel. initView looks up the recycler view,
 * page container and refresh layout and stores them on the UploadViewController. setViewModel
 * stores the model, and dataBindObserver registers observers on the model's six observables.
 * executeCommand sends the "refresh" and "preview" command strings to the model and passes every
 * other command to the ViewBinder superclass. setViewModel has to run before dataBind,
 * dataBindObserver or executeCommand, because each of them dereferences the viewModel field.
 */
package com.cybezo.transfer.upload;

import android.view.View;

import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.xmut.R;
import com.moka.mvvm.Observable;
import com.moka.mvvm.ViewBinder;
import com.moka.mvvm.ViewModel;

import java.util.List;

public final class UploadViewBinderImpl extends ViewBinder {
    /**
     * Package-private so that the static nested observers can reach the model as binder.viewModel.
     */
    UploadViewModel viewModel;
    /**
     * Receives the views found in initView; the binder only writes to its fields.
     */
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
        // Any ViewModel that is not an UploadViewModel throws ClassCastException here. A null
        // argument passes the cast and leaves the field null.
        this.viewModel = (UploadViewModel) viewModel;
    }

    @Override
    public void initView(View view) {
        // findViewById returns null when the id is absent from the inflated layout, and the
        // controller field is then null. A view of another widget type under the same id throws
        // ClassCastException.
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
        // Each of the six observables gets its own observer; RecordListObserver,
        // LoadingStateObserver and RecordItemObserver watch the get* observables, the Plain* ones the
        // plain ones.
        viewModel.getUploadRecordList().addObserver(new RecordListObserver(this));
        viewModel.getLoadingState().addObserver(new LoadingStateObserver(this));
        viewModel.getUploadRecordItemObservable().addObserver(new RecordItemObserver(this));
        viewModel.uploadRecordList().addObserver(new PlainRecordListObserver(this));
        viewModel.loadingState().addObserver(new PlainLoadingStateObserver(this));
        viewModel.uploadRecordItemChanged().addObserver(new PlainRecordItemObserver(this));
    }

    @Override
    public void executeCommand(String command, Object... paras) {
        // Putting the literal first means a null command skips both branches and reaches super
        // instead of throwing.
        if ("refresh".equals(command)) {
            viewModel.refresh();
        } else if ("preview".equals(command)) {
            // preview needs at least one argument, and it must be an UploadRecord. An empty paras
            // throws ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
            viewModel.preview((UploadRecord) paras[0]);
        } else {
            super.executeCommand(command, paras);
        }
    }

    /**
     * Registered on getUploadRecordList(). Because the class is static, it reaches the binder only
     * through the reference handed to its constructor.
     */
    static class RecordListObserver implements Observable.Observer<List<? extends UploadRecord>> {
        final UploadViewBinderImpl binder;

        RecordListObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
            binder.viewModel.uploadRecordList();
        }
    }

    static class LoadingStateObserver implements Observable.Observer<Boolean> {
        final UploadViewBinderImpl binder;

        LoadingStateObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(Boolean isLoading) {
            binder.viewModel.loadingState();
        }
    }

    static class RecordItemObserver implements Observable.Observer<UploadRecord> {
        final UploadViewBinderImpl binder;

        RecordItemObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(UploadRecord uploadRecord) {
            binder.viewModel.uploadRecordItemChanged();
        }
    }

    /**
     * Observer on uploadRecordList(). onChanged receives the new list and does not use it.
     */
    static class PlainRecordListObserver implements Observable.Observer<List<? extends UploadRecord>> {
        final UploadViewBinderImpl binder;

        PlainRecordListObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
        }
    }

    /**
     * Observer on loadingState(). onChanged does not use the flag.
     */
    static class PlainLoadingStateObserver implements Observable.Observer<Boolean> {
        final UploadViewBinderImpl binder;

        PlainLoadingStateObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(Boolean isLoading) {
        }
    }

    /**
     * Observer on uploadRecordItemChanged(). onChanged does not use the record.
     */
    static class PlainRecordItemObserver implements Observable.Observer<UploadRecord> {
        final UploadViewBinderImpl binder;

        PlainRecordItemObserver(UploadViewBinderImpl binder) {
            this.binder = binder;
        }

        public void onChanged(UploadRecord uploadRecord) {
        }
    }
}
