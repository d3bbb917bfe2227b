/*
 * Shows one review's details and its comment thread in a single RecyclerView, with an input bar
 * for text or voice replies below it. The review id comes from the arguments.
 * ReviewCommentPresenter loads the review and its comments when the page becomes visible, is
 * pulled to refresh, or gets back an edit result. The presenter reports back through the
 * IReviewCommentView callbacks, which post to the UI thread before touching the adapter. The
 * nested MyAdapter keeps the header, files and comments in separate lists and flattens them into
 * rows in a fixed order. The callbacks rely on the views and adapter that createView binds and
 * builds.
 */
package com.cybezo.review;

import adapterdelegates.FastScrollLinearLayoutManager;
import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.comments.CommentInputViewHolderV2;
import com.cybezo.comments.delegate.CommentItemDelegate;
import com.cybezo.comments.media.VoicePlayPresenter;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.VoiceFileLoadManager;
import com.cybezo.folderlist.adapters.element.DividerElement;
import com.cybezo.folderlist.adapters.element.DividerElementDelegate;
import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate;
import com.cybezo.folderlist.adapters.element.ItemEmptyDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.review.delegate.ReviewFileItemDelegate;
import com.cybezo.review.delegate.ReviewHeaderDelegate;
import com.cybezo.review.view.IReviewCommentView;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.KeyboardLayout;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ReviewCommentListFragment extends BaseFragment implements IReviewCommentView {

    /**
     * Read from "review_id" in onCreate and passed to every load, send and file-delegate call.
     */
    long reviewId;

    /**
     * Null until the first load or an edit result arrives; the action bar, input area and
     * file-open listeners all read it.
     */
    DataTypes.ReviewInfoBundle reviewInfo;


    /**
     * Taken once from the arguments; only decides whether the first load jumps to the bottom.
     */
    private int unreadCount;

    /**
     * Also the root view handed to CommentInputViewHolderV2, and the view that updateInputArea
     * shows or hides.
     */
    @ViewBind(R.id.layout_input)
    private View inputArea;

    @ViewBind(R.id.keyboard_layout)
    private KeyboardLayout keyboardLayout;

    @ViewBind(R.id.list)
    private RecyclerView recyclerView;

    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;

    @ViewBind(R.id.comment_content)
    View listArea;

    @ViewBind(R.id.loading)
    View loading;

    /**
     * Kept so that non-animated scrolls can pin a row to the top with offset 0.
     */
    private LinearLayoutManager layoutManager;

    CommentInputViewHolderV2 inputViewHolder;
    /**
     * Set in initInputArea and shared with showReviewers and the comment click listener, so that
     * users added by either path go through the same mention handling.
     */
    AtTextWatcher atTextWatcher;

    UserInfo currentUser;

    MyAdapter adapter;

    /**
     * True after onCreate only when there are unread comments; showReviewInfo consumes and clears
     * it, so only the first load jumps.
     */
    private boolean scrollToBottomOnLoad = false;

    ReviewCommentPresenter presenter;
    /**
     * Built in onCreate, which runs before createView, because initRecyclerView hands it to the
     * comment delegate; playback is stopped in onStop.
     */
    private VoicePlayPresenter voicePlayPresenter;

    /**
     * Builds the bundle that onCreate reads back, so the keys here must match the ones read there.
     */
    public static Bundle newArguments(long reviewId, int unreadCount) {
        Bundle bundle = new Bundle();
        bundle.putLong("review_id", reviewId);
        bundle.putInt("unreadCount", unreadCount);
        return bundle;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // ViewBinder fills the @ViewBind fields from this view, so setListeners must run after the
        // bind or it would see null views.
        final View view = inflater.inflate(R.layout.review_comment_container_layout, null);
        ViewBinder.bind(this, view);
        setListeners();
        return view;
    }

    @Override
    protected String getPageName() {
        return ReviewCommentListFragment.class.getSimpleName();
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        super.setupActionLayout(manager);

        // Can be null when showReviewInfo calls this with no base activity attached.
        if (manager != null) {
            UserInfo info = SettingProvider.getCurrentUser(getActivity());
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().setTitle(getString(R.string.review_detail));

            // Edit is offered only to the inviter, and only while the review is not complete; the
            // null check keeps this from reading fields before the first load.
            if (reviewInfo != null && info.equals(reviewInfo.inviter) && !reviewInfo.is_complete) {
                builder.setRightText(getString(R.string.edit)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CybezoRedirector.editReview(getActivity(), reviewId, reviewInfo);
                    }
                });
            }

            manager.setParams(builder.build());
            if (reviewInfo != null)
                manager.setRightDisabled(reviewInfo.is_complete);
        }
    }

    @Override
    public void onCommentAdded(final Comment response) {
        // Called from the network result; the scroll is animated only while the page is visible to
        // the user.
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.addComment(response);
                updateInputArea();
                scrollToBottom(isPageVisible());
            }
        });
    }

    @Override
    public void onCommentDeleted(final Comment comment) {
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.removeComment(comment);
            }
        });
    }

    @Override
    public synchronized void showReviewInfo(DataTypes.ReviewInfoBundle info, final List<Comment> reviewComments) {
        this.reviewInfo = info;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setReviewInfo(reviewInfo);
                // Info, files and comments are all set before rebuildItems, because the rebuild
                // reads all three.
                adapter.setBaseItems(reviewInfo.getBaseItems());
                adapter.setComments(reviewComments);
                adapter.rebuildItems();
                updateInputArea();
                setupActionLayout(getBaseActivity() == null ? null : getBaseActivity().getActionLayoutManager());
            }
        });
        // The jump is posted 200 ms later and without animation, so it is measured against the
        // item count after the rebuild.
        if (scrollToBottomOnLoad) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom(false);
                }
            }, 200);
        }
        // Cleared on every load, so later refreshes keep the user's scroll position.
        scrollToBottomOnLoad = false;
    }

    @Override
    public void showReviewers(List<User> reviewers) {
        // Adds each picked reviewer to the input text as a mention through the shared watcher.
        inputViewHolder.addAtUsers(reviewers, atTextWatcher);
    }

    public void scrollToBottom(boolean anim) {
        // For a list of n rows the target is n - 1; an empty list gives -1, which scrollToPosition
        // rejects.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
            scrollToPosition(adapter.getItemCount() - 1, anim);
    }

    private void scrollToPosition(int location, boolean anim) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Requires location > 0, so row 0 is never scrolled to; for example, a one-row list gives
        // location 0 and nothing happens.
        if (adapter != null && location > 0 && location < adapter.getItemCount()) {
            if (anim)
                recyclerView.smoothScrollToPosition(location);
            else {
                layoutManager.scrollToPositionWithOffset(location, 0);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, Bundle arguments) {
        super.onVisibilityChanged(isVisibleToUser, arguments);
        // Each time the page becomes visible, the existing rows are rebound first and then the
        // review is fetched again.
        if (isVisibleToUser) {
            refreshComments();
            presenter.loadReview(reviewId);
        }
    }

    @Override
    public boolean handleException(NetworkException e) {
        // A denied-access error opens a dialog that cannot be dismissed by tapping outside or
        // going back, and whose button finishes the activity; returning true keeps the base
        // handler out of it.
        if (e != null && NetworkException.NetExcep.resource_access_denied.equals(e.getExceptionType())) {
            runOnUiThread(new Runnable() {
                public void run() {
                    SimpleDialogBuilder.builder().setMessage(getString(R.string.review_has_expired))
                            .setPositiveText(getString(R.string.know)).setCancelable(false).setCanceledOnTouchOutside(false)
                            .setOnClickListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            }).build().show(getSupportFragmentManager(), "review_exception_dialog");
                }
            });
            return true;
        } else {
            return super.handleException(e);
        }
    }

    /**
     * The source lists are held separately, and rebuildItems turns them into the row list.
     * addComment and removeComment edit the comments list and the rows in step, with per-row
     * notifications instead of a full rebuild.
     */
    static class MyAdapter extends ListDelegationAdapter<Object> {
        private DataTypes.ReviewInfoBundle reviewInfo;
        private final List<BaseItem> baseItems = new ArrayList<>();
        private final List<Comment> comments = new ArrayList<>();
        /**
         * Decides between showing all files and only the first three; toggleExpanded flips it.
         */
        private boolean expanded = false;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void removeComment(Comment comment) {
            // Both removals match by Comment.equals, so the comment passed in must equal the one
            // that was shown.
            comments.remove(comment);
            List<Object> items = getItems();

            int index = items.indexOf(comment);
            if (index >= 0) {
                items.remove(index);
                notifyItemRemoved(index);
            }

            // The placeholder is added only when none is present and no comments remain, so at
            // most one is ever appended, at the end.
            boolean isEmptyState = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ItemEmptyDelegate.Element) {
                    isEmptyState = true;
                    break;
                }
            }
            if (!isEmptyState && comments.isEmpty()) {
                items.add(new ItemEmptyDelegate.Element(null, context.getString(R.string.empty_review)));
                notifyItemInserted(items.size() - 1);
            }
        }

        public void setReviewInfo(DataTypes.ReviewInfoBundle reviewInfo) {
            this.reviewInfo = reviewInfo;
        }

        /**
         * The first empty placeholder row, if any, is removed before the comment is appended after
         * the last row.
         */
        public void addComment(Comment comment) {
            List<Object> items = getItems();

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof ItemEmptyDelegate.Element) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }

            comments.add(comment);
            items.add(comment);
            notifyItemInserted(items.size() - 1);
            // The row that was last before the insert is rebound as well; for example, with 6 rows
            // after the insert, row 5 is inserted and row 4 changed.
            if (items.size() > 1)
                notifyItemChanged(items.size() - 2);
        }

        public void setBaseItems(List<BaseItem> baseItems) {
            // The list is cleared first, so passing null leaves no files.
            this.baseItems.clear();
            if (baseItems != null)
                this.baseItems.addAll(baseItems);
        }

        public void setComments(List<Comment> comments) {
            this.comments.clear();
            if (comments != null)
                this.comments.addAll(comments);
        }

        /**
         * Rows are built in this order: header (when info is set), files, an expand toggle when
         * there are more than three files, a divider, a title, then the comments or an empty
         * placeholder. For example, 5 collapsed files and 2 comments give header, 3 files,
         * ExpandElement(false, 5), divider, title and 2 comments, which is 9 rows.
         */
        public void rebuildItems() {
            List<Object> items = new ArrayList<>();
            if (reviewInfo != null) {
                items.add(reviewInfo);
            }
            // Exactly three files are all shown, and no toggle row is added.
            if (baseItems.size() > 3) {
                if (expanded) {
                    items.addAll(baseItems);
                } else {
                    items.addAll(baseItems.subList(0, 3));
                }
                items.add(new ExpandElement(expanded, baseItems.size()));
            } else {
                items.addAll(baseItems);
            }
            items.add(new DividerElement());
            items.add(new TitleElement(context.getString(R.string.review_comment)));

            if (comments.isEmpty()) {
                items.add(new ItemEmptyDelegate.Element(null, context.getString(R.string.empty_review)));
            } else {
                items.addAll(comments);
            }
            setItems(items);
        }

        /**
         * A toggle rebuilds every row rather than inserting or removing only the file rows.
         */
        public void toggleExpanded() {
            expanded = !expanded;
            rebuildItems();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        currentUser = SettingProvider.getCurrentUser(getActivity());
        presenter = new ReviewCommentPresenter(this, this);
        Bundle bundle = getArguments();
        reviewId = bundle.getLong("review_id");
        // The key is removed after reading, so a later onCreate with the same arguments sees no
        // unread count and does not jump again.
        if (bundle.containsKey("unreadCount")) {
            unreadCount = bundle.getInt("unreadCount");
            bundle.remove("unreadCount");
        }

        scrollToBottomOnLoad = unreadCount > 0;

        // A voice comment's content is the address of its clip.
        voicePlayPresenter = new VoicePlayPresenter() {
            // Loads the clip addressed by the comment's content.
            protected void loadVoiceFile(Comment item, VoiceFileLoadManager.OnVoiceFileLoadListener listener) {
                VoiceFileLoadManager.load(item.content, listener);
            }
        };
    }

    /**
     * A pull-to-refresh only reloads the review, and the keyboard appearing scrolls to the last
     * row with animation.
     */
    private void setListeners() {
        initInputArea();
        initRecyclerView();

        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                presenter.loadReview(reviewId);
            }
        });

        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.OnKbdStateListener() {
            @Override
            public void onKeyboardStateChanged(int keyboardState) {
                switch (keyboardState) {
                    case KeyboardLayout.KEYBOARD_STATE_SHOW:
                        scrollToBottom(true);
                        break;
                    case KeyboardLayout.KEYBOARD_STATE_HIDE:
                        break;
                }
            }
        });
    }

    void updateInputArea() {
        // The input bar is visible only once the review is loaded, not expired and not complete.
        if (reviewInfo != null && !reviewInfo.is_expired && !reviewInfo.is_complete) {
            inputArea.setVisibility(View.VISIBLE);
        } else {
            inputArea.setVisibility(View.GONE);
        }
    }

    private void initInputArea() {
        inputViewHolder = new CommentInputViewHolderV2(getContext(), getChildFragmentManager(), inputArea);
        inputViewHolder.setHint(getString(R.string.add_reply));
        inputViewHolder.setOperateListener(new CommentInputViewHolderV2.OperateListener() {
            @Override
            public void onSendText(String text) {
                // A text send passes no voice path and a duration of 0; a voice send passes no
                // text.
                presenter.sendComment(reviewId, text, null, 0);
            }

            @Override
            public void onSendVoice(String path, long duration) {
                presenter.sendComment(reviewId, null, path, duration);
            }
        });
        // The watcher is assigned inline so the field is set as it is installed; a mention trigger
        // opens the member picker, and the picked users come back through onActivityResult, the
        // presenter and showReviewers.
        inputViewHolder.setAtTextWatcher(atTextWatcher = new AtTextWatcher(ReviewCommentListFragment.this.getContext(), inputViewHolder.getEditText()) {
            protected void onPickFriend(long id, String currentUserName) {
                presenter.openMemberPicker(ReviewCommentListFragment.this, id);
            }
        });

        // Caps the input at 500 characters and shows the limit message.
        CybezoTextUtils.setMaxLength(inputViewHolder.getEditText(), 500, getString(R.string.comment_words_limit, 500));
    }

    private void initRecyclerView() {
        FragmentActivity activity = getActivity();
        // The layout manager is kept in a field for scrollToPosition.
        recyclerView.setLayoutManager(layoutManager = new FastScrollLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(activity));

        adapter = new MyAdapter(activity);

        CommentItemDelegate delegate = new CommentItemDelegate(activity) {
            @Override
            protected long getCurrentUserId() {
                // The current user's id is read from settings each time the delegate asks for it.
                return SettingProvider.getCurrentUser(ReviewCommentListFragment.this.getContext()).getId();
            }
        };
        delegate.setContactClickListener(new ItemClickListener<Comment>() {
            @Override
            public void onItemClick(View view, Comment item, int position) {
                presenter.openContact(item.getUserContact());
            }
        });
        delegate.setCommentClickListener(new ItemClickListener<Comment>() {
            @Override
            public void onItemClick(View view, Comment item, int position) {
                // Tapping someone else's comment adds its author as a mention; tapping one's own
                // comment does nothing.
                if (SettingProvider.getCurrentUser(getContext()).getId() != item.user.getId())
                    inputViewHolder.addAtUser(item.user, atTextWatcher);
            }
        });

        delegate.setCommentMenuListener(new ItemClickListener<Comment>() {
            @Override
            public void onItemClick(View view, Comment item, int position) {
                // Only text comments are copied to the clipboard, because a voice comment's
                // content is the address of its clip.
                if (!item.is_voice) {
                    ThirdPartyRedirect.copyToClipboard((Context) getActivity(), item.content);
                    MessageToast.show(getActivity(), getString(R.string.review_been_copied));
                }
            }
        });

        delegate.setSwipeMenuClickListener(new OnSwipeMenuClickListener<Comment>() {
            @Override
            public void onSwipeMenuClicked(View menuView, String action, Comment item, int listPosition) {
                // The presenter acts only on the delete label and ignores any other action.
                presenter.handleMenuAction(item, action);
            }
        });
        delegate.setVoicePlayPresenter(voicePlayPresenter);
        adapter.addDelegate(delegate);
        adapter.addDelegate(new ReviewHeaderDelegate(activity));
        adapter.addDelegate(new DividerElementDelegate(activity));
        ReviewFileItemDelegate fileItemDelegate = new ReviewFileItemDelegate(activity, reviewId);
        fileItemDelegate.setOnOpenFileListener(new ReviewFileItemDelegate.OnOpenFileListener() {
            @Override
            public void onOpenFile(BaseItem item) {
                // Since && binds tighter than ||, opening is refused when the review is expired,
                // or when it is complete and the viewer is not the inviter; for example, the
                // inviter can still open files of a completed review.
                if(reviewInfo.is_expired || reviewInfo.is_complete && !SettingProvider.isCurrentUser(reviewInfo.inviter)){
                    return;
                }
                if (item instanceof FileItem) {
                    // Previewable files get the review's previewable items as their set, so they
                    // can be paged through; other files get null.
                    CybezoRedirector.openReviewFile(getActivity(), (FileItem) item, CybezoFileCache.supportsPreview(item) ? FileIconUtils.filterPreviewable(reviewInfo.getBaseItems()) : null, reviewInfo.id);
                }
            }
        });

        fileItemDelegate.setOnItemClickListener(new ItemClickListener<BaseItem>() {
            @Override
            public void onItemClick(View view, BaseItem item, int position) {
                // Here the inviter may always open files, while others may open them only while
                // the review is neither expired nor complete.
                if (reviewInfo != null && (SettingProvider.isCurrentUser(reviewInfo.inviter) || (!reviewInfo.is_expired && !reviewInfo.is_complete))) {
                    if (item instanceof FileItem) {
                        CybezoRedirector.openReviewFile(getActivity(), (FileItem) item, CybezoFileCache.supportsPreview(item) ? FileIconUtils.filterPreviewable(reviewInfo.getBaseItems()) : null, reviewInfo.id);
                    }
                }
            }
        });
        adapter.addDelegate(fileItemDelegate);
        adapter.addDelegate(new ExpandElementDelegate(activity) {
            @Override
            public void onItemClick(View view, ExpandElement item, int position) {
                // Expanding or collapsing the list rebuilds every row.
                adapter.toggleExpanded();
            }
        });
        adapter.addDelegate(new TitleElementDelegate(activity));
        adapter.addDelegate(new ItemEmptyDelegate(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebinds every file and comment row in place without changing any data, finding each row's
     * position with indexOf.
     */
    public void refreshComments() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (BaseItem item : adapter.baseItems) {
                    adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                }
                for (Comment item : adapter.comments) {
                    adapter.notifyItemChanged(adapter.getItems().indexOf(item));
                }
            }
        });
    }

    @Override
    public void showEmptyState() {
        runOnUiThread(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                listArea.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The presenter gets the result first, so a member selection is handled there and stops
        // here.
        if (presenter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // A request code of 8 with RESULT_OK uses the returned bundle directly; without one, the
        // review is fetched again.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            if(data!=null &&  data.hasExtra("review_info")) {
                DataTypes.ReviewInfoBundle reviewInfoBundle = (DataTypes.ReviewInfoBundle) data.getSerializableExtra("review_info");
                if(reviewInfoBundle!=null){
                    this.reviewInfo = reviewInfoBundle;
                    adapter.setReviewInfo(reviewInfoBundle);
                    adapter.setBaseItems(reviewInfoBundle.getBaseItems());
                    // setComments is not called here, so the comments from the last load are kept.
                    adapter.rebuildItems();
                    updateInputArea();
                    return;
                }
            }
            presenter.loadReview(reviewId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any voice playback when the page stops, then passes the stop on to the input
        // holder.
        voicePlayPresenter.stopPlaying();
        inputViewHolder.onStop();
    }
}
