package com.cybezo.model.item;

/**
 * List entry that stands for the "load more" notice at the end of search results.
 */
public class LoadMoreNoticeBaseItem extends BaseItem {
}
