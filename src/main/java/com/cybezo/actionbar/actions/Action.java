package com.cybezo.actionbar.actions;

/**
 * The icon actions an action bar can show.
 */
public enum Action {
    add, more, mark, multi_select
}
