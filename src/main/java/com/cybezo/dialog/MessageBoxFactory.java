/*
 * Turns a NetworkException into a reaction the user sees and reports whether it was handled.
 * handleException checks the activity and the exception, then branches on the exception type. An
 * auth failure triggers a logout request and then passes the exception to the application. Two
 * account types go straight to the application, space and deletion refusals show a tip dialog, and
 * an unknown-host error shows a toast or hands over to the offline handling. Anything else shows
 * the server message in a dialog whose button runs the caller's follow-up. ForwardAuthFailure and
 * RunFollowUpOnClick are the callbacks for those two deferred paths.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoApplication;
import com.cybezo.baseutils.SimpleObserver;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.SsoApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.tools.NetConnectionManager;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class MessageBoxFactory {
    public MessageBoxFactory() {
    }

    /**
     * Same as the five-argument form with checkEnable false, so it acts on the exception.
     */
    public static boolean handleException(BaseActivity context, NetworkException networkException, Bundle savedInstanceState, Runnable runnable) {
        return handleException(context, networkException, savedInstanceState, runnable, false);
    }

    // With checkEnable set, the known exception types only report that they would be handled.
    public static boolean handleException(BaseActivity context, NetworkException networkException, Bundle savedInstanceState, Runnable runnable, boolean checkEnable) {
        // A null or invalid activity, or a null exception, is not handled and returns false.
        if (context != null && AppStateManager.isContextValid((Context) context) && networkException != null) {
            NetworkException.NetExcep netExcep = networkException.getExceptionType();
            // share_link_expired is left to the caller and returns false even when checkEnable is
            // set.
            if (NetworkException.NetExcep.share_link_expired.equals(netExcep)) {
                return false;
            } else {
                // doFinally runs ForwardAuthFailure whether the logout request completes or fails.
                if (netExcep == NetworkException.NetExcep.authentication_failed) {
                    if (checkEnable) {
                        return true;
                    }

                    // The logout confirmation is observed on the main thread. ForwardAuthFailure
                    // then passes the exception to the application.
                    NetEngine.request(SsoApi.confirmLogout()).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doFinally(new ForwardAuthFailure(networkException, context)).subscribe(new SimpleObserver());
                } else if (netExcep == NetworkException.NetExcep.enterprise_expired || netExcep == NetworkException.NetExcep.host_not_suitable) {
                    if (checkEnable) {
                        return true;
                    }

                    ((CybezoApplication) context.getApplication()).handleNetworkException(networkException);
                } else if (netExcep == NetworkException.NetExcep.nomore_free_space || netExcep == NetworkException.NetExcep.cannot_delete_union_admin || netExcep == NetworkException.NetExcep.cannot_delete_department_director || netExcep == NetworkException.NetExcep.cannot_delete_admin) {
                    if (checkEnable) {
                        return true;
                    }

                    Resources titles = context.getResources();
                    // All four refusals share the tag "nospace" and show the exception's own
                    // message under a tips title, with one ok button.
                    DialogBuilder.builder().setPositiveText(titles.getString(R.string.ok)).setTitle(titles.getString(R.string.tips)).setCancelable(true).setContent(new DialogContent.TextTips(context).setText(networkException.getMessage())).build().show(context.getSupportFragmentManager(), "nospace");
                } else if (netExcep == NetworkException.NetExcep.exception_know_host) {
                    if (checkEnable) {
                        return true;
                    }

                    // When a connection exists, the host failure is treated as a timeout and a
                    // retry toast is shown; without one, the connection manager takes over.
                    if (SystemHelper.isNetworkAvailable(context)) {
                        MessageToast.show(context, context.getString(R.string.exception_time_out_and_retry), ToastType.error);
                    } else {
                        NetConnectionManager.INSTANCE.handleNetDisconnectEvent(context);
                    }
                } else {
                    // This branch acts even when checkEnable is true: it still shows the dialog or
                    // runs the runnable, and then returns false.
                    String title = networkException.getMessage();
                    Resources res = context.getResources();
                    // Example: the message "Quota reached" gives a non-cancelable dialog with a
                    // know button, while an empty message skips the dialog and runs the runnable
                    // at once, if one was given.
                    if (!TextUtils.isEmpty(title)) {
                        // This dialog is not cancelable, so the runnable handed to
                        // RunFollowUpOnClick is reached through the button.
                        SimpleDialogBuilder.builder().setMessage(networkException.getMessage()).setPositiveText(res.getString(R.string.know)).setCancelable(false).setCanceledOnTouchOutside(false).setOnClickListener(new RunFollowUpOnClick(runnable)).build().show(context.getSupportFragmentManager(), "other_error");
                    } else if (runnable != null) {
                        runnable.run();
                    }
                }

                // Example: a generic error with checkEnable false returns true after its dialog is
                // shown.
                return !checkEnable;
            }
        } else {
            return false;
        }
    }

    /**
     * Runs on the main thread as the finally step of the logout request and passes the exception
     * to the application; it keeps the activity referenced until then.
     */
    static final class ForwardAuthFailure implements Action {
        final NetworkException exception;
        final BaseActivity activity;

        ForwardAuthFailure(NetworkException exception, BaseActivity activity) {
            this.exception = exception;
            this.activity = activity;
        }

        @Override
        public void run() throws Exception {
            NetworkException exception1 = this.exception;
            UserInfo userInfo = AppDataCache.getCurrentUser();
            // For a demo user the exception is swapped for one of type demo_aentication_failed, so
            // the application gets a different type.
            if(userInfo != null && userInfo.is_demo_user()) {
                exception1 = new NetworkException(NetworkException.NetExcep.demo_aentication_failed);
            }

            ((CybezoApplication)(CybezoApplication)this.activity.getApplication()).handleNetworkException(exception1);
        }
    }

    /**
     * The button of the error dialog: runs the caller's follow-up, if any.
     */
    static final class RunFollowUpOnClick implements DialogInterface.OnClickListener {
        final Runnable runnable;

        RunFollowUpOnClick(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With a null runnable the click does nothing here, and the dialog's ok button still
            // dismisses it afterwards.
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
