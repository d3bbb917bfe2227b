package com.cybezo.comments;

/**
 * A comment page that shows where its unread comments start.
 */
public interface IUnreadTipView {
}
