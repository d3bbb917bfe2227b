/*
 * Binds one feed entry into a row: actor avatars, actor names, time, the action text and a nested,
 * non-scrolling list of target files. The row text comes from the base class; in a folder context
 * it is a full sentence, otherwise a short action phrase. The nested list shows at most three
 * targets, plus an expand row when there are more; the feed's own expand flag decides whether all
 * targets are shown. bind must run on each recycle, since it resets every listener and the
 * visibility it touches.
 */
package com.cybezo.folderlist.folderpage.feed;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.Feed;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedItemViewHolder extends BaseFeedItemViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(R.id.icon_area)
    private CircleHeadView headView;
    @ViewBind(R.id.name)
    private TextView name;
    @ViewBind(R.id.time)
    private TextView time;
    @ViewBind(R.id.info)
    private TextView actionText;
    @ViewBind(R.id.file_list)
    private RecyclerView fileList;
    private ListDelegationAdapter<Serializable> fileAdapter;
    private Resources resources;
    private FeedTarItemDelegate targetDelegate;
    private BaseItem item;
    private Drawable divider;

    @Override
    public Drawable getDivider(int pos) {
        // The same drawable is returned for every position.
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public FeedItemViewHolder(View itemView, BaseItem item) {
        super(itemView);
        setSpanColor(ContextCompat.getColor(itemView.getContext(), R.color.color_feed_tar_folder_text));
        setSpanEnabled(true);
        this.resources = itemView.getResources();
        this.item = item;
        Context context = itemView.getContext();
        // Fills the @ViewBind fields from itemView; it must run before fileList is used just
        // below.
        ViewBinder.bind(this, itemView);
        fileAdapter = new ListDelegationAdapter<>();
        // the nested file list does not scroll by itself
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        fileList.setLayoutManager(layoutManager);
        fileList.setAdapter(fileAdapter);
        // The nested adapter handles both target entries (Feed.FeedItem) and the trailing
        // ExpandElement through its two delegates.
        fileAdapter.addDelegate(new FeedFileExpandDelegate(context));

        targetDelegate = new FeedTarItemDelegate(context);
        fileAdapter.addDelegate(targetDelegate);

    }

    /**
     * With no actors, a single default avatar is shown. Groups and departments get fixed icons; a
     * plain user gets a head URL, a color, a letter and the default drawable as fallback.
     */
    private void bindHeadView(List<User> actors) {
        int headSize = actors == null ? 0 : actors.size();
        if (headSize <= 0) {
            headView.setInfo(new CircleHeadView.Info(R.drawable.vector_circle_default));
            return;
        }
        CircleHeadView.Info[] infos = new CircleHeadView.Info[headSize];
        for (int i = 0; i < actors.size(); i++) {
            CircleHeadView.Info info = new CircleHeadView.Info();
            User user = actors.get(i);
            if (user instanceof Group) {
                info.resId = R.drawable.vector_circle_group;
            } else if (user instanceof Department) {
                info.resId = R.drawable.vector_circle_department;
            } else {
                info.url = ImageLoaderHelper.buildHeadUrl(user.getProfile_pic_key(), user.getId());
                info.color = ContextCompat.getColor(itemView.getContext(), UserItemHolderTools.getHeadColorRes(user, false));
                info.text = UserItemHolderTools.getHeadLetter(user, false);
                info.resId = R.drawable.vector_circle_default;
            }
            infos[i] = info;
        }
        headView.setInfo(infos);
    }

    /**
     * Example: five targets collapsed give three targets plus an expand row, four rows in all;
     * expanded, they give six rows. With three or fewer targets there is no expand row.
     */
    private void bindFiles(Feed feed) {
        if (shouldShowFiles(feed)) {
            List<Feed.FeedItem> targetList = feed.getTargets();
            fileList.setVisibility(View.VISIBLE);
            List<Serializable> pairs = new ArrayList<>();
            if (targetList.size() <= 3 || feed.isFileItemExpand())
                pairs.addAll(targetList);
            else
                pairs.addAll(targetList.subList(0, 3));

            if (targetList.size() > 3) {
                ExpandElement element = new ExpandElement(feed.isFileItemExpand(), targetList.size());
                element.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                element.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.apapter_item_subtitle));
                element.setBackground(R.drawable.button_transparent_selector);
                pairs.add(element);
            }
            fileAdapter.setItems(pairs);
        } else {
            fileList.setVisibility(View.GONE);
        }
    }


    /**
     * Joins names with "、" and stops at the third. With five actors A to E it formats
     * name_and_count_person with "A、B、C" and 5; exactly three actors also take that pattern, with
     * count 3, while two give plain "A、B".
     */
    private String getActorNames(Feed feed) {
        List<User> actors = feed.getActors();
        if (actors == null || actors.isEmpty())
            return "";
        int actorCount = actors.size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < actorCount; i++) {
            if (i > 0)
                builder.append("、");
            builder.append(actors.get(i).getName());
            if (i >= 2) {
                return itemView.getContext().getString(R.string.name_and_count_person, builder.toString(), actorCount);
            }
        }
        return builder.toString();
    }

    /**
     * Files are hidden for comment and collab actions and when there are no targets. For a folder
     * they are also hidden when the folder itself is a target; for a file they are also hidden on
     * delete.
     */
    private boolean shouldShowFiles(Feed feed) {
        Feed.Action action = Feed.Action.valueOf(feed.getAction());
        if (action == Feed.Action.comment || action == Feed.Action.collab)
            return false;
        List<BaseItem> targets = feed.getTargetBaseItems();
        if (targets == null || targets.isEmpty())
            return false;

        if (item.isFolder()) {
            if (targets.contains(item))
                return false;
        } else {
            if (action == Feed.Action.delete) {
                return false;
            }
        }
        return true;
    }

    Feed feed;

    public void bind(Feed feed, View.OnClickListener itemClick, View.OnClickListener actionClick, ItemClickListener<Feed.FeedItem> targetClick) {
        this.feed = feed;
        time.setText(TimeUtils.formatTime(resources, feed.getTime() / 1000));
        List<User> actors = feed.getActors();
        bindHeadView(actors);
        name.setText(getActorNames(feed));
        // Only a single actor makes the avatar and name clickable; the listeners are cleared
        // otherwise so a recycled row does not keep the previous feed's handler.
        if (actors != null && actors.size() == 1) {
            headView.setOnClickListener(itemClick);
            name.setOnClickListener(itemClick);

        } else {
            headView.setOnClickListener(null);
            name.setOnClickListener(null);
        }
        if (item.isFolder()) {
            CharSequence string = getActionSentence(item, feed);
            actionText.setText(string);
            // Only text built through formatText can be Spanned, since plain resource strings are
            // String, so the action link is attached only to sentences that carry a highlighted
            // place.
            if (string instanceof Spanned) {
                actionText.setOnClickListener(actionClick);
            } else {
                actionText.setOnClickListener(null);
            }
        } else {
            actionText.setText(getActionText(feed));
            // Only comment feeds get the action listener here; other actions are just marked not
            // clickable.
            if (Feed.Action.comment.name().equals(feed.getAction()))
                actionText.setOnClickListener(actionClick);
            else
                actionText.setClickable(false);
        }
        bindFiles(feed);

        if (targetDelegate != null){
            // Targets of a delete feed get no click listener.
            if (Feed.Action.delete.name().equals(feed.getAction())){
                targetDelegate.setOnItemClickListener(null);
            }else {
                targetDelegate.setOnItemClickListener(targetClick);
            }
        }
    }
}
