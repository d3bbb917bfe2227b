/*
 * Keeps the user on a tips dialog until the server reports two-step verification as enabled.
 * onCreate reads the mode and clears CybezoConfiguration.canShowTwoStepVerify, which onDestroy
 * sets back, and onResume shows the dialog while pendingDialogShow is set. Pressing the positive
 * button dismisses the dialog, shows a loading spinner and, 300 ms later, runs
 * checkTwoStepProcessable on the task pool. Its result either finishes the activity or brings the
 * dialog back. pendingDialogShow and confirmingStatus carry the pending UI across pauses so
 * onResume can restore it.
 */
package com.cybezo.baseutils.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Screen that keeps the user here until the server reports two-step verification as enabled.
 * isIn24Use selects the "need" wording or the "force" wording; the dialog is non-cancelable in
 * both modes.
 */
public class TwoStepVerifyActivity extends BaseActivity
{
    boolean isIn24Use = false;
    /**
     * Starts true so the first onResume shows the dialog. It is set again when showing fails or a
     * new intent changes the mode, and cleared at the end of every onResume.
     */
    boolean pendingDialogShow = true;
    /**
     * True from the moment a check is started until its result arrives; onResume uses it to show
     * the loading dialog again.
     */
    boolean confirmingStatus = false;
    BaseProcessable checkTwoStepProcessable = new BaseProcessable()
    {

        /**
         * 将具体的业务实现写在此回调方法
         */
        @Override
        protected Object process(ProcessParam processParam)
        {
            return checkTwoStepVerification(processParam);
        }

        // Runs off the UI thread, so confirmingStatus is cleared here, while the loading dialog
        // and the next screen are handled on the UI thread.
        protected void onCheckResult(ProcessParam processParam, final Boolean result)
        {
            confirmingStatus = false;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                    if (result)
                    {
                        finishVerify();
                    }
                    else
                    {
                        try
                        {
                            showTwoStepDialog();
                        }
                        catch (Exception e)
                        {
                            // If the dialog cannot be shown now, the flag makes the next onResume
                            // show it instead.
                            pendingDialogShow = true;
                        }
                    }
                }
            });


        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object o)
        {
            onCheckResult(processParam, (Boolean) o);
        }

        protected Boolean checkTwoStepVerification(ProcessParam processParam)
        {
            // Any network failure leaves this false, so the dialog comes back and the user can try
            // again.
            Boolean twoStepOpen = false;
            try
            {
                DataTypes.CheckTwoStepResponse response = (DataTypes.CheckTwoStepResponse) NetEngine.request(UserApi.checkTwoStep()).execute();
                twoStepOpen = response.two_step_verification;
            }
            catch (NetworkException e)
            {
                e.printStackTrace();
            }
            return twoStepOpen;
        }
    };

    @Override
    public void onBackPressed()
    {
        //两步验证要去不能关闭
    }

    @Override
    public String getPageName()
    {
        return TwoStepVerifyActivity.class.getSimpleName();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CybezoConfiguration.canShowTwoStepVerify = false;
        isIn24Use = getIntent().getBooleanExtra("isIn24Use", false);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CybezoConfiguration.canShowTwoStepVerify = true;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        boolean newIsIn24Use = intent.getBooleanExtra("isIn24Use", false);
        // Only a change of mode replaces the intent and reshows the dialog; a repeated request
        // with the same mode leaves the visible dialog as it is.
        if (newIsIn24Use != isIn24Use)
        {
            setIntent(intent);
            isIn24Use = newIsIn24Use;
            pendingDialogShow = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (pendingDialogShow)
        {
            showTwoStepDialog();
        }
        else if (confirmingStatus)
        {
            // Reached only when no dialog is pending and a check is still running, so the loading
            // dialog is restored after a pause.
            LoadingBuilder.builder().setMessage(getString(R.string.confirming_two_step_verify_status)).setCancelable(false).build().show(getSupportFragmentManager());
        }
        // Cleared after every resume, so the dialog is shown again only when something sets the
        // flag.
        pendingDialogShow = false;
    }

    final void showTwoStepDialog()
    {
        // Any dialog with the same tag is removed first, so repeated calls replace the dialog
        // rather than add another.
        dismissTwoStepDialog();
        // Example: isIn24Use true gives the need tips with the know button; false gives the force
        // tips with the has-been-open button.
        String tip = isIn24Use ? getString(R.string.need_open_two_step_verify_tips) : getString(R.string.force_open_two_step_verify_tips);
        String okButtonText = isIn24Use ? getString(R.string.know) : getString(R.string.has_been_open);
        DialogBuilder.builder()
                .setTitle(getString(R.string.tips))
                .setPositiveText(okButtonText)
                .setCancelable(false)
                .setOnClickListener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only the positive button starts the check. Either button closes the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            showConfirmingAndCheck();
                        }
                        dialog.dismiss();
                    }
                })
                .setContent(new DialogContent.TextTips(this).setText(tip))
                .build().show(getSupportFragmentManager(), "two_step_verification_dialog");

    }

    private void dismissTwoStepDialog()
    {
        BaseDialog baseDialog = DialogBuilder.find(getSupportFragmentManager(), "two_step_verification_dialog");
        if (baseDialog != null)
        {
            try
            {
                // The dismiss listener is cleared before dismissing, so no listener runs for this
                // programmatic dismissal; any exception is printed and ignored.
                baseDialog.getDialog().setOnDismissListener((DialogInterface.OnDismissListener) null);
                baseDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    final void showConfirmingAndCheck()
    {
        dismissTwoStepDialog();
        confirmingStatus = true;
        LoadingBuilder.builder().setMessage(getString(R.string.confirming_two_step_verify_status)).setCancelable(false).build().show(getSupportFragmentManager());
        // The network check runs on the TaskBuilder pool rather than on this thread, and its
        // result returns through onSuccess.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TaskBuilder.getInstance().execute(checkTwoStepProcessable);
            }
        }, 300L);
    }

    final void finishVerify()
    {
        finish();
        // Called after finish so the activity closes without a transition animation.
        overridePendingTransition(0, 0);
    }
}
