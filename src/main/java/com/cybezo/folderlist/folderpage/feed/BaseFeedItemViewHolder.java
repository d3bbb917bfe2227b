/*
 * Builds the localized line of text a feed row shows for an activity on a file or folder.
 * getActionText gives a short phrase from the feed's action alone. getActionSentence also weighs
 * where the viewed item sits in the feed: among its targets, among its objects, or neither. Both
 * methods read strings through the holder's own view context. Subclasses set the span flag and
 * color first, because formatText and applySpan read them when the sentence is built.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.Feed;
import com.cybezo.model.item.BaseItem;
import com.cybezo.widget.utils.SpanFormatter;
import com.cybezo.xmut.R;

import java.util.List;

public class BaseFeedItemViewHolder extends RecyclerView.ViewHolder {


    /**
     * Converts the feed's action string with Feed.Action.valueOf, so a string that names no
     * constant throws IllegalArgumentException. An action with no case here returns the empty
     * string. The collection case also needs a non-null collection user, whose name is passed to
     * the pattern.
     */
    protected CharSequence getActionText(Feed feed) {
        String actionString = "";
        Feed.Action action = Feed.Action.valueOf(feed.getAction());
        switch (action) {
            case upload:
                actionString = getResString(R.string.upload_current_file);
                break;
            case update:
                actionString = getResString(R.string.update_one_version);
                break;
            case create:
                actionString = getResString(R.string.create_the_file);
                break;
            case copy:
                actionString = getResString(R.string.copy_the_file);
                break;
            case move:
                actionString = getResString(R.string.move_the_file);
                break;
            case comment:
                actionString = getResString(R.string.send_a_comment);
                break;
            case save:
                actionString = getResString(R.string.save_the_file);
                break;
            case rename:
                actionString = getResString(R.string.rename_the_file);
                break;
            case delete:
                actionString = getResString(R.string.delete_the_file);
                break;
            case restore:
                actionString = getResString(R.string.restore_the_file);
                break;
            case collection:
                actionString = getResString(R.string.join_collection_of_someone_current_file, feed.getCollection_user().getName());
                break;
        }
        return actionString;
    }

    /**
     * Picks one of up to three wordings per action, checking in this order: the item is a target
     * (it is the thing acted on), the item is an object (it is the container), or it is neither,
     * in which case the first object's name is highlighted and placed into the pattern. Example: a
     * folder F, a copy action with targets [A, B] and objects [F] gives inTarget false and
     * isNodeInObject true, so the result is copy_the_file_folder_with_count formatted with 2. An
     * action with no case leaves the result null.
     */
    protected CharSequence getActionSentence(BaseItem item, Feed feed) {
        CharSequence message = null;

        List<BaseItem> targetBaseItems = feed.getTargetBaseItems();
        List<BaseItem> objects = feed.getObjects();
        // Membership is checked with List.contains, so it depends on BaseItem equality and not on
        // identity; a null list counts as not containing the item.
        boolean isNodeInObject = objects != null && objects.contains(item);
        // Only the first object's name is used, and an empty or null list gives "" as the name
        // that gets highlighted.
        String name = objects != null && !objects.isEmpty() ? objects.get(0).name : "";
        boolean inTarget = targetBaseItems != null && targetBaseItems.contains(item);
        String targetName = targetBaseItems != null && !targetBaseItems.isEmpty() ? targetBaseItems.get(0).name : "";
        int targetCount = targetBaseItems == null ? 0 : targetBaseItems.size();
        Feed.Action action = Feed.Action.valueOf(feed.getAction());
        switch (action) {
            case upload:
                // The argument order of formatText differs between branches (count first here,
                // name first in update, rename, delete, restore and leave), and it has to match
                // each pattern's placeholders, or String.format fails on a type mismatch.
                message = isNodeInObject ? getResString(R.string.upload_file_with_count, targetCount) :
                        formatText(getResString(R.string.upload_file_to_folder_with_count), targetCount, applySpan(name));
                break;
            case update:
                message = isNodeInObject ? getResString(R.string.update_file_with_count, targetCount) : formatText(getResString(R.string.update_file_in_folder_with_count), applySpan(name), targetCount);
                break;
            case create:
                if (inTarget) {
                    message = getResString(R.string.create_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.create_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.create_the_file_folder_where_with_count), targetCount, applySpan(name));
                }
                break;
            case copy:
                if (inTarget) {
                    message = getResString(R.string.copy_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.copy_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.copy_the_file_folder_where_with_count), targetCount, applySpan(name));
                }
                break;
            case move:
                if (inTarget) {
                    message = getResString(R.string.move_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.move_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.move_the_file_folder_where_with_count), targetCount, applySpan(name));
                }
                break;
            // The comment and collab wordings highlight targetName, the first target, and not the
            // object name the other actions use.
            case comment:
                if (inTarget) {
                    message = getResString(R.string.send_a_comment);
                } else {
                    message = formatText(getResString(R.string.send_a_comment_at_where), applySpan(targetName));
                }
                break;
            case save:
                if (inTarget) {
                    message = getResString(R.string.save_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.save_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.save_the_file_folder_where_with_count), targetCount, applySpan(name));
                }
                break;
            case rename:
                if (inTarget) {
                    message = getResString(R.string.rename_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.rename_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.rename_the_file_folder_where_with_count), applySpan(name), targetCount);
                }
                break;
            case delete:
                if (inTarget) {
                    message = getResString(R.string.delete_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.delete_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.delete_the_file_folder_where_with_count), applySpan(name), targetCount);
                }
                break;
            case restore:
                if (inTarget) {
                    message = getResString(R.string.restore_the_folder);
                } else if (isNodeInObject) {
                    message = getResString(R.string.restore_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.restore_the_file_folder_where_with_count), applySpan(name), targetCount);
                }
                break;
            case collection:
                // The collection wordings have no target branch; the collection user's name comes
                // before the count in both patterns.
                if (isNodeInObject) {
                    message = getResString(R.string.join_collection_of_someone, feed.getCollection_user().getName(), targetCount);
                } else {
                    message = formatText(getResString(R.string.join_collection_of_someone_in_somewhere), feed.getCollection_user().getName(), targetCount, applySpan(name));
                }
                break;
            case collab:
                if (inTarget) {
                    message = getResString(R.string.join_the_collab);
                } else {
                    message = formatText(getResString(R.string.join_the_collab_at_where), applySpan(targetName));
                }
                break;
            case leave:
                if (isNodeInObject) {
                    message = getResString(R.string.move_away_the_file_folder_with_count, targetCount);
                } else {
                    message = formatText(getResString(R.string.move_away_the_file_folder_where_with_count), applySpan(name), targetCount);
                }
                break;
        }
        return message;
    }

    /**
     * Calls the one-argument getString when there are no arguments; otherwise the resource is used
     * as a format pattern. A string returned here is plain and never Spanned.
     */
    private String getResString(int id, Object... args) {
        if (args == null || args.length == 0)
            return itemView.getContext().getString(id);
        return itemView.getContext().getString(id, args);
    }

    /**
     * With spans on, SpanFormatter formats the pattern so that styled arguments from applySpan
     * keep their styling; with spans off, String.format turns them into plain text.
     */
    private CharSequence formatText(String pattern, Object... args) {
        return spanEnabled ? SpanFormatter.format(pattern, args) : String.format(pattern, args);
    }


    /**
     * Passes the whole string both as the text and as the part to highlight, colored with
     * spanColor.
     */
    private CharSequence applySpan(String string) {
        return spanEnabled ? SpannableHelper.highlight(string, string, spanColor) : string;
    }

    private boolean spanEnabled = false;
    /**
     * Stays 0 until setSpanColor is called, so set it before any sentence is built with spans on.
     */
    private int spanColor;

    protected void setSpanEnabled(boolean b) {
        this.spanEnabled = b;
    }

    protected void setSpanColor(int color) {
        this.spanColor = color;
    }

    public BaseFeedItemViewHolder(View itemView) {
        super(itemView);
    }
}
