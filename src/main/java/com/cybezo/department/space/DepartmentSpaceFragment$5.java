package com.cybezo.department.space;

/**
 * Posted from onBookmarkStateChanged to refresh the mark icon on the main thread.
 */
class DepartmentSpaceFragment$5 implements Runnable {
    final DepartmentSpaceFragment fragment;

    DepartmentSpaceFragment$5(DepartmentSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateMarkIcon();
    }
}
