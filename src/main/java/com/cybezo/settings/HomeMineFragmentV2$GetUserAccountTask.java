/*
 * Background task that loads the signed-in account for HomeMineFragmentV2 and pushes it out.
 * process fetches it over the network, and onSuccess casts the raw result. onUserLoaded then
 * updates the unread message count, caches the user and has the page redraw on the main thread. A
 * network failure goes to the fragment's handleException and yields null, after which nothing is
 * updated.
 */
package com.cybezo.settings;

import com.cybezo.AppDataCache;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.message.manager.MessageUnReadManager;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

class HomeMineFragmentV2$GetUserAccountTask extends BaseProcessable {
	final HomeMineFragmentV2 fragment;

	HomeMineFragmentV2$GetUserAccountTask(HomeMineFragmentV2 fragment) {
            super();
            this.fragment = fragment;
        }

        protected UserInfo fetchUserInfo(ProcessParam param) {
            UserInfo userInfo;
            try {
                userInfo = (UserInfo) NetEngine.request(UserApi.getAccountInfo()).execute();
            } catch (NetworkException e) {
                this.fragment.handleException(e);
                userInfo = null;
            }
            return userInfo;
        }

        @Override
        protected Object process(ProcessParam param) {
            return fetchUserInfo(param);
        }

        @Override
        protected void onSuccess(ProcessParam param, Object result) {
            onUserLoaded(param, (UserInfo) result);
        }

        /**
         * Each step checks the fragment on its own. The cache is written only while the fragment
         * is attached to an activity, and the redraw is posted only while the page is not
         * destroyed, so a user fetched after the page closed still updates the unread count.
         */
        protected void onUserLoaded(ProcessParam param, UserInfo userInfo) {
            if (userInfo != null) {
                MessageUnReadManager.getInstance().updateUnReadCount(userInfo.getUnread_message_count());
                if (this.fragment.getActivity() != null)
                    AppDataCache.setCurrentUser(userInfo);
                if (!this.fragment.isPageDestroyed())
                    this.fragment.runOnUiThread(new ShowFetchedAccount(this));
            }
        }

        /**
         * Shows the freshly fetched account on the page.
         */
        static class ShowFetchedAccount implements Runnable {
            final HomeMineFragmentV2$GetUserAccountTask task;

            ShowFetchedAccount(HomeMineFragmentV2$GetUserAccountTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.fragment.refreshUserInfo();
            }
        }
    }
