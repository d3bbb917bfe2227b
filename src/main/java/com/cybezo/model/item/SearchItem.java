/*
 * One search hit as the server returns it. The found item, highlighted text and hit count are
 * exposed through getters, and item can be swapped through setItem.
 */
package com.cybezo.model.item;

import java.io.Serializable;
import java.util.List;

/**
 * One hit of a file search: the file or folder found, with the matched parts highlighted.
 */
public class SearchItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseItem item;
    public String highlighted_name;
    public String highlighted_description;
    public List<String> highlighted_tags;
    public String content;
    public int hit_num;
    /**
     * An ActionStatus.ActionType name.
     */
    public String action_type;
    /**
     * Paired with action_type, like the fields of the same names in ActionStatus.
     */
    public String action_user;

    public BaseItem getItem() {
        return item;
    }

    public void setItem(BaseItem item) {
        this.item = item;
    }

    public String getHighlighted_name() {
        return highlighted_name;
    }

    public String getContent() {
        return content;
    }

    public int getHit_num() {
        return hit_num;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getAction_user() {
        return action_user;
    }
}
