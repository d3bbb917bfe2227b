package com.cybezo.framework.select;

/**
 * A page keeping the selection its list pages tick into.
 */
public interface SelectManageInterface {
    SelectManager getSelectManager();
}
