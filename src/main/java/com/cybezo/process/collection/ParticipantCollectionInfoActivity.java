/*
 * Shows a participant's view of one collection process: a header, the files the participant has
 * already submitted, any uploads still in progress, and an upload button that behaves differently
 * for closed, expired or invalid processes. onCreate takes the process from saved state or the
 * launching intent. If the process is present it is rendered directly; otherwise its id is read
 * from the message and CollectionInfoPresenter loads it. The presenter calls back onProcessLoaded,
 * which requests items for valid processes, and onItemsLoaded then fills the adapter. Uploads run
 * through the shared UploadCollectionItemHelper, whose transfer manager reports to a listener
 * registered at the end of onCreate and removed in onDestroy.
 */
package com.cybezo.process.collection;

import adapterdelegates.AdapterCallback;
import adapterdelegates.ListDividerItemDecoration;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.bottomsliding.BottomSlidingBuilder;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.transfer.CollectionUploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.UploadCollectionItemHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.collection.adapter.ParticipantCollectionInfoAdapter;
import com.cybezo.process.collection.delegate.CollectionItemDelegate;
import com.cybezo.process.collection.delegate.CollectionUploadItemDelegate;
import com.cybezo.process.collection.delegate.ParticipantCollectInfoHeaderDelegate;
import com.cybezo.process.collection.delegate.UploadTextDelegate;
import com.cybezo.process.collection.presenter.CollectionInfoPresenter;
import com.cybezo.process.collection.view.ICollectionInfoView;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.workbench.message.BaseMessageDetailActivity;
import com.cybezo.xmut.R;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ParticipantCollectionInfoActivity extends BaseMessageDetailActivity implements ICollectionInfoView {
    /**
     * Receives state changes for every upload known to the shared transfer manager. Records
     * belonging to another process are dropped, as are all records before any process is set on
     * the adapter. Start and cancel change which records exist, so the full record list for this
     * process is re-read. Other states update the single matching row in place.
     */
    private OnTransferStateChangeListener<CollectionUploadRecord> transferListener = new OnTransferStateChangeListener<CollectionUploadRecord>() {
        @Override
        public void onStateChanged(final CollectionUploadRecord record, Object state, Object data) {
            if (adapter.getProcess() == null || record.process_id != adapter.getProcess().id) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(
                            record.state.equals(CollectionUploadRecord.State.start) ||
                                    record.state.equals(CollectionUploadRecord.State.cancel)){
                        // The list is re-read by the processId field, while the filter above
                        // compares against the adapter's process id; both are the same process
                        // once onCreate has run.
                        ArrayList<CollectionUploadRecord> tree = UploadCollectionItemHelper.getUploadRecords(processId);
                        adapter.setUploadRecords(tree,false);
                    }else if(record.state.equals(CollectionUploadRecord.State.fault)){
                        // An upload fault caused by denied access or a missing resource means the
                        // whole collection is unusable. All pending records for this process are
                        // dropped from both the helper and the adapter, and the shared error
                        // dialog is shown.
                        if(record.exception instanceof NetworkException){
                            if(((NetworkException)record.exception).getExceptionType().equals(NetworkException.NetExcep.resource_access_denied)){
                                // Marks the denial so that, if the reload triggered by the error
                                // dialog is denied again, handleException closes the screen
                                // instead of showing another dialog.
                                accessDenied = true;
                                adapter.removeUploadRecords(uploadHelper.removeRecords(processId));
                                showErrorDialog(getString(R.string.collection_is_invailed));
                            }else if(((NetworkException)record.exception).getExceptionType().equals(NetworkException.NetExcep.resource_not_found)){
                                adapter.removeUploadRecords(uploadHelper.removeRecords(processId));
                                showErrorDialog(getString(R.string.collection_is_invailed));
                            }else{
                                // Any other network failure only changes the state of this one
                                // row.
                                adapter.updateRecord(record);
                            }
                        }else{
                            adapter.updateRecord(record);
                        }
                    }else {
                        adapter.updateRecord(record);
                    }
                }
            });
        }
    };

    /**
     * Comes from the intent or saved state, is handed to the base class through getMessage, and
     * supplies the process id when no process object was passed in.
     */
    private Message message;
    private CustomRefreshLayout refreshLayout;
    ParticipantCollectionInfoAdapter adapter;
    CollectionInfoPresenter presenter;
    private View uploadButtonLayout;
    private TextView uploadButtonText;
    private View loadingView;
    private FileUploadPresenter uploadPresenter;
    UploadCollectionItemHelper uploadHelper;
    /**
     * Set once in onCreate; the error dialogs use it to reload, because it is available even when
     * the adapter holds no process.
     */
    long processId;

    /**
     * Adds existing files, by id, to the collection. Failures go to handleException; the reload
     * that follows success refreshes the header and items.
     */
    private void addItemsToCollection(long processId,long[] ids){
        NetEngine.newPostTarget()
                .request(ProcessApi.submitCollection(processId, ids, true))
                .enqueue(new NetCallBack<DataTypes.CollectionUploadResponse>() {
                    @Override
                    public void onFailure(final NetworkException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleException(e);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(DataTypes.CollectionUploadResponse result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows a blocking loading dialog before the reload. onItemsLoaded
                                // dismisses it, or onProcessLoaded dismisses it when the process
                                // turns out to be invalid.
                                LoadingBuilder.builder().setMessage("").build().show(getSupportFragmentManager());
                                presenter.loadProcess(adapter.getProcess().id);
                            }
                        });
                    }
                });
    }

    /**
     * Set by an access-denied upload fault and cleared by every successful process load.
     */
    boolean accessDenied = false;
    /**
     * Non-null while the shared error dialog is on screen.
     */
    DialogFragment errorDialog;
    /**
     * Shows at most one error dialog at a time. If several uploads fail together, later messages
     * are dropped while the first dialog is open. Tapping the button clears the field and reloads
     * the process, so the screen reflects whatever state caused the error.
     */
    private void showErrorDialog(String msg){
        if(errorDialog == null){
            errorDialog = SimpleDialogBuilder.builder().setMessage(msg).setPositiveText(getString(R.string.know)).setCancelable(false).setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    errorDialog = null;
                    LoadingBuilder.builder().setMessage("").build().show(getSupportFragmentManager());
                    presenter.loadProcess(processId);
                }
            }).build().show(getBaseActivity().getSupportFragmentManager(), "refresh_simple_dialog");
        }
    }

    /**
     * Chooses one of three button states. A closed or expired process shows a grey label and an
     * error toast on tap. An invalid but open process shows a grey label and is made
     * non-clickable. Otherwise the label uses the theme colour and a tap opens the upload source
     * menu.
     */
    private void updateUploadButton(CollectionProcess process){
        if(process.is_closed || process.is_expired){
            uploadButtonText.setTextColor(Color.parseColor("#dbdcdd"));
            uploadButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast(getString(R.string.collection_has_been_closed_and_could_not_upload), ToastType.error);
                }
            });
        }else if(!process.is_valid){
            uploadButtonText.setTextColor(Color.parseColor("#dbdcdd"));
            uploadButtonLayout.setClickable(false);
        } else {
            uploadButtonText.setTextColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
            uploadButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu handler dispatches on the tapped item's text by comparing it with
                    // the same string resources used as labels, so a label change must keep these
                    // comparisons matching.
                    DialogFragment dialogFragment = BottomSlidingBuilder.getBuilder().add(R.string.take_photo, R.drawable.ic_camera, new MenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                            String text = menuItemBean.text;
                            if (text.equals(getString(R.string.photo))) {
                                // Each branch starts a different picker. Their results come back
                                // through onActivityResult into the upload handler built in
                                // onCreate.
                                FileUploadPresenter.startPickerForType((BasePageInterface) ParticipantCollectionInfoActivity.this, (Integer) null, UploadType.collection_image);
                            } else if (text.equals(getString(R.string.take_photo))) {
                                FileUploadPresenter.startThirdPartyUpload(ParticipantCollectionInfoActivity.this);
                            } else if (text.equals(getString(R.string.local_file))) {
                                FileUploadPresenter.startPickerForType((BasePageInterface) ParticipantCollectionInfoActivity.this, (Integer) null, UploadType.collection_upload);
                            } else if (text.equals(getString(R.string.select_yifangyun_file, getString(R.string.app_name)))) {
                                // Files chosen here already exist on the server, so they reach
                                // onItemsSelected and are submitted by id rather than uploaded.
                                FileUploadPresenter.startFileSelect(ParticipantCollectionInfoActivity.this, null, null, true);
                            }
                        }
                    }).add(R.string.photo, R.drawable.ic_photo_camera_gray_24dp).add(R.string.local_file, R.drawable.ic_attach_gray_24dp).add(R.string.select_yifangyun_file, R.string.app_name, R.drawable.ic_logo_round_16dp).show();
                    dialogFragment.show(getSupportFragmentManager(), "_UPLOAD_FILE_DIAGLOG");
                }
            });
        }
    }

    /**
     * Must run after the adapter exists, because the transfer listener dereferences adapter as
     * soon as any transfer changes state.
     */
    private void initUploadHelper(){
        uploadHelper  = UploadCollectionItemHelper.getInstance();
        UploadCollectionItemHelper.getTransferManager().addListener(transferListener);

    }

    /**
     * Delegates render the header, upload rows, submitted items, empty placeholder and text rows.
     * Tapping an upload row's action removes its pending request, identified by process id and
     * local file path.
     */
    private void initAdapterDelegates(){
        ParticipantCollectInfoHeaderDelegate headerDelegate = new ParticipantCollectInfoHeaderDelegate(this);
        CollectionUploadItemDelegate uploadItemDelegate = new CollectionUploadItemDelegate(this);
        CollectionItemDelegate itemDelegate = new CollectionItemDelegate(this,false);
        UploadTextDelegate uploadTextDelegate = new UploadTextDelegate(this);
        uploadItemDelegate.setCallback(new AdapterCallback<CollectionUploadRecord>() {
            @Override
            public void onCallback(CollectionUploadRecord record) {
                uploadHelper.removeUploadRequest(record.process_id, record.uploading_file_path);
            }
        });
        adapter.addDelegate(headerDelegate);
        adapter.addDelegate(uploadItemDelegate);
        adapter.addDelegate(itemDelegate);
        adapter.addDelegate(new VerticalEmptyDelegate(this));
        adapter.addDelegate(uploadTextDelegate);
    }

    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onItemsLoaded(int page, List<DataTypes.ActorWithItems> items) {

    }

    /**
     * Ends the pull-to-refresh spinner, reloads upload records for the current process, sets the
     * submitted items, and clears both loading indicators. This relies on the adapter already
     * holding a process, which holds because loadItems is only called from onProcessLoaded after
     * setProcess.
     */
    @Override
    public void onItemsLoaded(DataTypes.ActorWithItems items) {
        refreshLayout.setRefreshing(false);
        adapter.setUploadRecords(UploadCollectionItemHelper.getUploadRecords(adapter.getProcess().id),true);
        adapter.setItems(items.process_items);
        LoadingBuilder.dismiss(getSupportFragmentManager());
        hideLoading();
    }

    @Override
    public void onProcessLoaded(CollectionProcess process) {
        // A successful load shows access is available again, so a later denial goes back to the
        // dialog path instead of closing the screen.
        accessDenied = false;
        adapter.setProcess(process);
        // Items are not fetched for an invalid process, so onItemsLoaded never runs. The spinner,
        // inline loader and loading dialog are therefore cleared here instead.
        if(!process.is_valid){
            adapter.showInvalidState();
            hideLoading();
            refreshLayout.setRefreshing(false);
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }else {
            presenter.loadItems(process.id);
        }
        updateUploadButton(process);
    }

    @Override
    public void onActorsLoaded(List<ProcessActor> receivers, List<ProcessActor> senders) {

    }

    /**
     * Returning true marks the error as handled; other error types fall through to the base
     * activity.
     */
    @Override
    public boolean handleException(NetworkException e) {
        // A stopped process uses the shared error dialog with the server's message, and its button
        // reloads the process.
        if(e.getExceptionType().equals(NetworkException.NetExcep.process_is_stopped)){
            showErrorDialog(e.getMessage());
            return true;
        }else if(e.getExceptionType().equals(NetworkException.NetExcep.resource_access_denied)){
            // A second denial, following one reported by an upload fault, closes the screen. A
            // first denial offers a non-cancelable dialog whose button reloads the process.
            if(accessDenied){
                LoadingBuilder.dismiss(getSupportFragmentManager());
                finish();
            }else {
                SimpleDialogBuilder.builder().setMessage(getString(R.string.collection_is_invailed))
                        .setPositiveText(getString(R.string.know)).setCancelable(false).setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingBuilder.builder().setMessage("").build().show(getSupportFragmentManager());
                        presenter.loadProcess(processId);
                    }
                }).build().show(getSupportFragmentManager(), "collection_error");
            }

            return true;
        }
        return super.handleException(e);
    }

    @Override
    public String getPageName() {
        return ParticipantCollectionInfoActivity.class.getSimpleName();
    }

    @Override
    protected Message getMessage() {
        return message;
    }

    @Override
    public boolean setupActionBar() {
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.collection_details))
                .setBackVisible(true);
        getActionLayoutManager().setParams(builder.build());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the picker, camera and file-selection flows started from the
        // upload menu can deliver their selections to the upload handler.
        uploadPresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_collection_info);
        loadingView = findViewById(R.id.loading);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        uploadButtonLayout = findViewById(R.id.fl_upload);
        uploadButtonText = (TextView) findViewById(R.id.tv_upload);
        ViewCompat.setElevation(uploadButtonLayout, getResources().getDimension(R.dimen.bottom_btn_elevation));

        presenter = new CollectionInfoPresenter(this,this);
        // Turns selections into work. Server files are submitted by id; for example, two items
        // with ids 5 and 9 become the array {5, 9}. An external upload key or each local file path
        // starts a separate upload for the current process.
        uploadPresenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onItemsSelected(ArrayList<FileItem> items) {
                // Ignores the selection when there is nothing to add or no process to add it to.
                if (items == null || adapter == null || adapter.getProcess() == null) return;
                long[] ids = new long[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    ids[i] = items.get(i).id;
                }
                addItemsToCollection(adapter.getProcess().id, ids);

            }

            @Override public void onExternalFileSelected(String uploadKey) {
                CollectionProcess process = adapter.getProcess();
                uploadHelper.upload(process.id, uploadKey);
            }

            @Override public void onUploadFilesSelected(ArrayList<UploadFileBeen> fileBeens) {
                CollectionProcess process = adapter.getProcess();
                for (UploadFileBeen fileBeen : fileBeens) {
                    uploadHelper.upload(process.id, fileBeen.getPath());
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only when a process is already known; before the first
                // load it does nothing.
                CollectionProcess process = adapter.getProcess();
                if (process != null)
                    presenter.loadProcess(process.id);
            }
        });

        // The list is not paged, so load-more is turned off.
        refreshLayout.setLoadEnable(false);
        CollectionProcess process = null;
        // Saved state takes precedence over the intent, so a recreated screen shows the last
        // loaded process rather than the one it was launched with. The keys must match those
        // written in onSaveInstanceState.
        if(savedInstanceState != null){
            process = (CollectionProcess) savedInstanceState.getSerializable("collection");
            message = (Message) savedInstanceState.getSerializable("message");
        }else {
            process = (CollectionProcess) getIntent().getSerializableExtra("collection");
            message = (Message) getIntent().getSerializableExtra("message");
        }
        adapter = new ParticipantCollectionInfoAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(this.getContext()));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Delegates are attached only after the adapter exists and before any data reaches it.
        initAdapterDelegates();
        showLoading();
        // A known process is rendered immediately, and onProcessLoaded still fetches its items
        // when it is valid. Without one, the id comes from the message's collection content, which
        // needs a non-null message, and the inline loader stays visible until the presenter
        // responds.
        if(process != null){
            processId = process.id;
            onProcessLoaded(process);
        }else {
            processId = message.getMessageContent(Message.CollectionBundle.class).process_id;
            presenter.loadProcess(processId);
        }
        initUploadHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the shared transfer manager so it stops calling into an activity that has
        // been destroyed.
        UploadCollectionItemHelper.getTransferManager().removeListener(transferListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("message",message);
        // Stores the adapter's current process, which is null if nothing has loaded yet; onCreate
        // then falls back to the id in the message.
        outState.putSerializable("collection",adapter.getProcess());
    }
}
