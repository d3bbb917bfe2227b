package com.cybezo.framework.select;

/**
 * Placeholder so this branch builds: framework/select is written on another branch (wt-picker).
 */
public class SelectManager {
}
