/*
 * Shows a file's comments with an input bar below and, when requested, a file header above.
 * createArguments packs the file id, header flag and message id, and onCreate reads them back.
 * onCreate also builds the presenters that setupRecyclerView later hands to the comment rows, so
 * onCreate must run before createView. Each time the page becomes visible it shows the loading
 * page and asks FileCommentPresenter to load. onCommentAdded, onFileInfoLoaded and removeComment
 * pass their list work to Runnables run with runOnUiThread. Each listener is a small static class
 * that holds the fragment and forwards to it or to its presenter.
 */
package com.cybezo.comments.file;

import adapterdelegates.FastScrollLinearLayoutManager;
import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.comments.CommentInputViewHolderV2;
import com.cybezo.comments.IUnreadTipView;
import com.cybezo.comments.UnreadTipPresenter;
import com.cybezo.comments.delegate.CommentItemDelegate;
import com.cybezo.comments.media.VoicePlayPresenter;
import com.cybezo.common.Blankpage;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.folderlist.adapters.element.DividerElementDelegate;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.KeyboardLayout;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class FileCommentListFragment extends BaseFragment implements IUnreadTipView, IFileCommentView {
    private static final String KEY_FILEID = "FileID";
    private static final String KEY_SHOW_ITEM_INFO = "showItemInfo";
    private static final String KEY_MESSAGE_ID = "messageId";

    /**
     * Fills the Bundle that onCreate reads. A messageId above zero also turns on the scroll to the
     * unread comment after the first load.
     */
    public static Bundle createArguments(long fileId, boolean showItemInfo, long messageId) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_FILEID, fileId);
        bundle.putBoolean(KEY_SHOW_ITEM_INFO, showItemInfo);
        bundle.putLong(KEY_MESSAGE_ID, messageId);
        return bundle;
    }

    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.list)
    private RecyclerView recyclerView;
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(R.id.comment_content)
    View commentContent;

    /**
     * Created in setupRecyclerView and bound to pageContainer together with the empty page set in
     * setupView.
     */
    FileCommentListFragment$CommentAdapter adapter;

    @ViewBind(R.id.file_info_area)
    private ViewGroup fileInfoArea;
    private FileCommentInfoHolder fileInfoHolder;
    @ViewBind(R.id.keyboard_layout)
    private KeyboardLayout keyboardLayout;
    @ViewBind(R.id.layout_input)
    private View inputArea;
    CommentInputViewHolderV2 inputViewHolder;
    FileCommentPresenter presenter;
    LinearLayoutManager layoutManager;
    AtTextWatcher atTextWatcher;

    UnreadTipPresenter unreadTipPresenter;
    private VoicePlayPresenter voicePlayPresenter;

    /**
     * Set by onFileInfoLoaded. Until the first load ends it is null, which the click handlers and
     * onBackPressed check for.
     */
    FileItem file;
    /**
     * Updated only by a load with a non-null bundle, and passed to the input bar on each
     * showComments.
     */
    boolean isCollaberFile;

    long fileId;
    private boolean showItemInfo;
    /**
     * Sent with every load, including pull-to-refresh, not only the first one.
     */
    long messageId;

    /**
     * True only when onCreate saw a messageId above zero. It is cleared after the first
     * onFileInfoLoaded, so later reloads do not scroll to the unread comment again.
     */
    private boolean pendingInitialScroll = true;

    /**
     * Ignores position 0 and any index past the end. Example: with items [divider, a, b], a
     * request for 2 scrolls, but a request for 0 or 3 does nothing. The non-smooth path puts the
     * row at the top edge with offset 0.
     */
    void scrollToPosition(int position, boolean smooth) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            if (position > 0 && position < adapter.getItemCount()) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(position);
                } else {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        }
    }

    private void setupView(View contentView) {
        ViewBinder.bind(this, contentView);
        setupInputArea();
        setupRecyclerView();
        // adapter exists only after setupRecyclerView, so this must come after it.
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(getContext(), R.drawable.vector_blank_no_comment, getString(R.string.empty_comment)));
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
        keyboardLayout.setOnkbdStateListener(new ScrollOnKeyboardShown(this));
        if (showItemInfo) {
            fileInfoHolder = new FileCommentInfoHolder(LayoutInflater.from(getContext()).inflate(R.layout.comment_file_info, fileInfoArea, true));
            fileInfoHolder.setClickListeners(new OpenFileClick(this), new GotoFolderClick(this));
        }
    }

    /**
     * Runs on the main thread from ShowLoadedComments. showItemInfo both binds the header and asks
     * the adapter for the top divider, so the two appear together.
     */
    void showComments(List<Comment> comments) {
        inputViewHolder.setCollaberFile(isCollaberFile);
        if (showItemInfo && fileInfoHolder != null) {
            fileInfoHolder.bind(file);
        }
        adapter.setComments(comments, showItemInfo);
    }

    /**
     * Uses inputArea, so it has to run after ViewBinder.bind.
     */
    private void setupInputArea() {
        inputViewHolder = new CommentInputViewHolderV2(getContext(), getChildFragmentManager(), inputArea);
        inputViewHolder.setOperateListener(new SendCommentListener(this));
        // The watcher is kept in a field so MentionAuthorClick and showAtUsers can pass it along
        // when adding @users.
        inputViewHolder.setAtTextWatcher(atTextWatcher = new MemberAtTextWatcher(this, getContext(), inputViewHolder.getEditText()));
        inputViewHolder.setHint(getString(R.string.report_comment));
        // Caps the input at 500 characters and formats the limit message with the same number.
        CybezoTextUtils.setMaxLength(inputViewHolder.getEditText(), 500, getString(R.string.comment_words_limit, 500));
    }

    /**
     * Delegates are added with the divider first, then comments. voicePlayPresenter and
     * unreadTipPresenter must already exist from onCreate, or the rows get null presenters.
     */
    private void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        recyclerView.setLayoutManager(layoutManager = new FastScrollLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(activity));
        recyclerView.addOnScrollListener(new HideKeyboardOnDrag(this));
        adapter = new FileCommentListFragment$CommentAdapter();
        recyclerView.setAdapter(adapter);

        // Reads the current user id through the fragment's context on each call.
        CommentItemDelegate commentItemDelegate = new CurrentUserCommentDelegate(this, activity);
        commentItemDelegate.setContactClickListener(new OpenContactClick(this));
        commentItemDelegate.setCommentClickListener(new MentionAuthorClick(this));

        commentItemDelegate.setCommentMenuListener(new CopyCommentClick(this));
        commentItemDelegate.setSwipeMenuClickListener(new SwipeMenuClick(this));

        commentItemDelegate.setVoicePlayPresenter(voicePlayPresenter);
        commentItemDelegate.setUnreadTipPresenter(unreadTipPresenter);
        adapter.addDelegate(new DividerElementDelegate(activity));
        adapter.addDelegate(commentItemDelegate);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent. The returned view is attached by the caller.
        View rootView = inflater.inflate(R.layout.file_comment_container_layout, null);
        setupView(rootView);
        return rootView;
    }

    @Override
    protected String getPageName() {
        return FileCommentListFragment.class.getSimpleName();
    }

    /**
     * The posted ShowAddedComment appends the row, clears the input and scrolls to the end.
     */
    @Override
    public void onCommentAdded(Comment comment) {
        runOnUiThread(new ShowAddedComment(this, comment));
    }

    /**
     * Called from the background task in FileCommentPresenter.LoadCommentsTask. A null bundle or a
     * null comment list gives an empty list. With a null bundle, isCollaberFile keeps its previous
     * value.
     */
    @Override
    public void onFileInfoLoaded(FileItem file, DataTypes.CommentItemBundle bundle) {
        this.file = file;
        List<Comment> comments = new ArrayList<>();
        if (bundle != null) {
            isCollaberFile = bundle.isCollaberFile();
            if (bundle.comments != null) {
                comments.addAll(bundle.comments);
            }
        }
        // The list is a fresh copy, so later changes to the bundle do not reach the adapter.
        runOnUiThread(new ShowLoadedComments(this, comments));
        // The scroll is delayed 200 ms so it runs behind the ShowLoadedComments posted above. Only
        // the first load of a page opened with a message id scrolls.
        if (pendingInitialScroll) {
            postDelayed(new ScrollToUnread(this), 200);
        }
        pendingInitialScroll = false;
    }

    @Override
    public void showAtUsers(List<User> atUsers) {
        inputViewHolder.addAtUsers(atUsers, atTextWatcher);
    }

    /**
     * Targets the last item. With zero or one items the target is below 1, so scrollToPosition
     * ignores it.
     */
    public void scrollToLast(boolean smooth) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            scrollToPosition(adapter.getItemCount() - 1, smooth);
        }
    }

    /**
     * Reloads every time the page becomes visible. showLoading hides the content until
     * ShowLoadedComments shows it again.
     */
    @Override
    public void onVisibilityChanged(boolean visible, Bundle bundle) {
        super.onVisibilityChanged(visible, bundle);
        if (visible) {
            showLoading();
            presenter.loadCommentsAndFile(fileId, messageId);
        }
    }

    /**
     * Called after a delete succeeds. The row is removed on the main thread.
     */
    @Override
    public void removeComment(Comment comment) {
        runOnUiThread(new RemoveCommentRow(this, comment));
    }

    public void showLoading() {
        commentContent.setVisibility(View.GONE);
        pageContainer.setIsLoading(true);
    }

    /**
     * Redraws the deleted comment's row in place instead of removing it. A comment that is not in
     * the list is ignored.
     */
    @Override
    public void onCommentDeleted(Comment comment) {
        int position = adapter.getItems().indexOf(comment);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Used when an error dialog is closed. It does nothing once the activity is gone.
     */
    @Override
    public void exitIfNeeded() {
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Before normal back handling, writes the number of comments now listed back to
     * FileFolderService for this file. The divider is excluded because getCommentCount counts only
     * comments.
     */
    @Override
    public boolean onBackPressed() {
        if (getContext() != null && file != null && adapter != null) {
            FileFolderService.getInstance().updateCommentCount(file.getItemId(), adapter.getCommentCount());
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the result first. It returns true for the member picker's request
        // 203, and any other result goes to the base fragment.
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires the Bundle built by createArguments. A missing key reads as 0 or false, which
        // leaves pendingInitialScroll false.
        fileId = bundle.getLong(KEY_FILEID);
        showItemInfo = bundle.getBoolean(KEY_SHOW_ITEM_INFO);
        messageId = bundle.getLong(KEY_MESSAGE_ID);
        pendingInitialScroll = messageId > 0;
        presenter = new FileCommentPresenter(this, this);
        voicePlayPresenter = new CommentVoicePlayer(this);
        unreadTipPresenter = new UnreadTipPresenter(this, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops and the input bar is told to stop each time the page stops, not only when
        // it is destroyed.
        voicePlayPresenter.stopPlaying();
        inputViewHolder.onStop();
    }

    /**
     * Supplies the clip loader that the voice rows use to play a comment.
     */
    static class CommentVoicePlayer extends VoicePlayPresenter {
        final FileCommentListFragment fragment;

        CommentVoicePlayer(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void loadVoiceFile(Comment comment, VoiceFileLoadManager.OnVoiceFileLoadListener listener) {
            // A voice comment's content is the address of its clip.
            VoiceFileLoadManager.load(comment.content, listener);
        }
    }

    /**
     * Pull-to-refresh repeats the load with the same ids. ShowLoadedComments then ends the
     * refreshing state.
     */
    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final FileCommentListFragment fragment;

        PullRefreshListener(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            this.fragment.presenter.loadCommentsAndFile(this.fragment.fileId, this.fragment.messageId);
        }
    }

    static class ScrollOnKeyboardShown implements KeyboardLayout.OnKbdStateListener {
        final FileCommentListFragment fragment;

        ScrollOnKeyboardShown(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onKeyboardStateChanged(int keyboardState) {
            // The newest comments stay in sight above the keyboard.
            if (keyboardState == KeyboardLayout.KEYBOARD_STATE_SHOW) {
                this.fragment.scrollToLast(true);
            }
        }
    }

    /**
     * Opens the loaded file. Before the first load a tap does nothing.
     */
    static class OpenFileClick implements View.OnClickListener {
        final FileCommentListFragment fragment;

        OpenFileClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The file row of the header opens the file.
            if (this.fragment.file != null) {
                CybezoRedirector.previewFile(this.fragment.getActivity(), this.fragment.file, false, null, null);
            }
        }
    }

    /**
     * Hands navigation to the presenter, which decides between the parent folder and the personal
     * space root.
     */
    static class GotoFolderClick implements View.OnClickListener {
        final FileCommentListFragment fragment;

        GotoFolderClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // "Go to folder" in the header.
            if (this.fragment.file != null) {
                this.fragment.presenter.gotoFileFolder(this.fragment.file);
            }
        }
    }

    /**
     * Text sends pass a null voice address and duration 0. Voice sends pass null text. Both use
     * the file loaded last.
     */
    static class SendCommentListener implements CommentInputViewHolderV2.OperateListener {
        final FileCommentListFragment fragment;

        SendCommentListener(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSendText(String content) {
            this.fragment.presenter.sendComment(this.fragment.file, content, null, 0);
        }

        @Override
        public void onSendVoice(String voiceUrl, long duration) {
            this.fragment.presenter.sendComment(this.fragment.file, null, voiceUrl, duration);
        }
    }

    /**
     * Typing the mention trigger calls onPickFriend. The id and name it receives are not used; it
     * opens member editing for the loaded file instead.
     */
    static class MemberAtTextWatcher extends AtTextWatcher {
        final FileCommentListFragment fragment;

        MemberAtTextWatcher(FileCommentListFragment fragment, Context context, EditText editText) {
            super(context, editText);
            this.fragment = fragment;
        }

        @Override
        protected void onPickFriend(long id, String currentUserName) {
            // The members of the file can be mentioned; the picker answers request 203.
            if (this.fragment.file != null) {
                this.fragment.presenter.editMembers(this.fragment, this.fragment.file);
            }
        }
    }

    static class HideKeyboardOnDrag extends RecyclerView.OnScrollListener {
        final FileCommentListFragment fragment;

        HideKeyboardOnDrag(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging the list puts the keyboard away.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                SystemHelper.hideSoftInput(this.fragment.inputViewHolder.getEditText());
            }
        }
    }

    /**
     * Lets the comment rows compare authors with the signed-in user.
     */
    static class CurrentUserCommentDelegate extends CommentItemDelegate {
        final FileCommentListFragment fragment;

        CurrentUserCommentDelegate(FileCommentListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        protected long getCurrentUserId() {
            return SettingProvider.getCurrentUser(this.fragment.getContext()).getId();
        }
    }

    /**
     * Tapping an author's avatar or name opens that contact's details through the presenter.
     */
    static class OpenContactClick implements ItemClickListener<Comment> {
        final FileCommentListFragment fragment;

        OpenContactClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Comment comment, int position) {
            this.fragment.presenter.openContact(comment.getUserContact());
        }
    }

    static class MentionAuthorClick implements ItemClickListener<Comment> {
        final FileCommentListFragment fragment;

        MentionAuthorClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Comment comment, int position) {
            if (SettingProvider.getCurrentUser(this.fragment.getContext()).getId() != comment.user.getId()) {
                this.fragment.inputViewHolder.addAtUser(comment.user, this.fragment.atTextWatcher);
            }
        }
    }

    /**
     * Only text comments are copied. For voice comments there is no copy and no toast.
     */
    static class CopyCommentClick implements ItemClickListener<Comment> {
        final FileCommentListFragment fragment;

        CopyCommentClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, Comment comment, int position) {
            if (!comment.is_voice) {
                ThirdPartyRedirect.copyToClipboard((Context) this.fragment.getActivity(), comment.content);
                MessageToast.show(this.fragment.getActivity(), this.fragment.getString(R.string.copy_been_copied));
            }
        }
    }

    /**
     * The presenter matches the action label against the localized delete text. The which index is
     * not used.
     */
    static class SwipeMenuClick implements OnSwipeMenuClickListener<Comment> {
        final FileCommentListFragment fragment;

        SwipeMenuClick(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSwipeMenuClicked(View view, String action, Comment comment, int which) {
            this.fragment.presenter.onDeleteDialogClick(comment, action);
        }
    }

    /**
     * Runs on the main thread with the list that onFileInfoLoaded built.
     */
    static class ShowLoadedComments implements Runnable {
        final List<Comment> comments;
        final FileCommentListFragment fragment;

        ShowLoadedComments(FileCommentListFragment fragment, List<Comment> comments) {
            this.fragment = fragment;
            this.comments = comments;
        }

        @Override
        public void run() {
            // Ends the loading and refreshing states started by showLoading and a pull.
            this.fragment.refreshLayout.setRefreshing(false);
            this.fragment.pageContainer.setIsLoading(false);
            this.fragment.commentContent.setVisibility(View.VISIBLE);
            this.fragment.showComments(this.comments);
        }
    }

    /**
     * Scrolls one row above the first unread comment so that row stays in view. Example: unread at
     * 5 scrolls to 4; unread at 0 or 1 gives 0, which scrollToPosition ignores, so the list stays
     * at the top. With no unread comment it jumps to the last row.
     */
    static class ScrollToUnread implements Runnable {
        final FileCommentListFragment fragment;

        ScrollToUnread(FileCommentListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            int position = this.fragment.unreadTipPresenter.indexOfUnread(this.fragment.adapter.getItems());
            if (position >= 0) {
                if (position < 1) {
                    position = 0;
                } else {
                    position--;
                }
                this.fragment.scrollToPosition(position, false);
                return;
            }
            this.fragment.scrollToLast(false);
        }
    }

    /**
     * Removes the row and its entry in the adapter's comment list.
     */
    static class RemoveCommentRow implements Runnable {
        final Comment comment;
        final FileCommentListFragment fragment;

        RemoveCommentRow(FileCommentListFragment fragment, Comment comment) {
            this.fragment = fragment;
            this.comment = comment;
        }

        @Override
        public void run() {
            this.fragment.adapter.removeComment(this.comment);
        }
    }

    /**
     * A null comment skips the add and the input reset but still scrolls to the end.
     */
    static class ShowAddedComment implements Runnable {
        final Comment comment;
        final FileCommentListFragment fragment;

        ShowAddedComment(FileCommentListFragment fragment, Comment comment) {
            this.fragment = fragment;
            this.comment = comment;
        }

        @Override
        public void run() {
            if (this.comment != null) {
                this.fragment.adapter.addComment(this.comment);
                this.fragment.inputViewHolder.setText("");
                this.fragment.inputViewHolder.setHint(this.fragment.getString(R.string.report_comment));
            }
            this.fragment.scrollToLast(true);
        }
    }
}
