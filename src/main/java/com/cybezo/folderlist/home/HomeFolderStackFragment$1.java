/*
 * Runnable that reopens the fragment's current folder, doing nothing when the fragment has no
 * folder stack or the stack has no current folder.
 */
package com.cybezo.folderlist.home;

class HomeFolderStackFragment$1 implements Runnable {
    final HomeFolderStackFragment fragment;

    HomeFolderStackFragment$1(HomeFolderStackFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if ((fragment.getFolderStack() != null) && (fragment.getFolderStack().getCurrentFolder() != null)) {
            fragment.openFolder(fragment.getFolderStack().getCurrentFolder());
        }
    }
}
