package com.cybezo.framework.select;

/**
 * A page holding a SelectManager for its pages to share (null where nothing is picked).
 */
public interface SelectManageInterface {
    SelectManager getSelectManager();
}
