package com.cybezo.settings;

/**
 * Shows the freshly fetched account on the page.
 */
class HomeMineFragmentV2$GetUserAccountTask$1 implements Runnable {
    final HomeMineFragmentV2$GetUserAccountTask task;

    HomeMineFragmentV2$GetUserAccountTask$1(HomeMineFragmentV2$GetUserAccountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.refreshUserInfo();
    }
}
