/*
 * Checks the server for a newer app version, registers the device's push token, and routes the
 * outcomes to dialogs and screens. A single instance, created lazily with the application context,
 * runs UpdateProcesser on the task pool, and the result is sent to every registered
 * CybezoUpdateListener. The listeners created here remove themselves and post message 0 to the
 * handler, which opens NewVersionDialog. RegistClientID is a background thread that waits for a
 * push token, registers the device, and on success either shows the version-too-low dialog or
 * continues to checkForUpdate. Network errors that ask for two-step verification open
 * TwoStepVerifyActivity instead.
 */
package com.cybezo.baseutils.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.CustomizedInfo;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UpdateResponse;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DeviceApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class UpdateManager
{
    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static UpdateManager instance;
    Context context;
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (msg.obj != null)
                    {
                        Intent intent = new Intent(context, NewVersionDialog.class);
                        // FLAG_ACTIVITY_NEW_TASK is required because context is the application
                        // context, not an activity; no canBeCanceled extra is set, so the dialog
                        // opens in its cancelable mode.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("updateResponse", (UpdateResponse) msg.obj);
                        context.startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Listeners notified by UpdateProcesser.onSuccess; addListener skips duplicates, and each
     * listener created in this class removes itself on its first result.
     */
    ArrayList<CybezoUpdateListener> listeners = new ArrayList<CybezoUpdateListener>();
    private RegistClientID registClientIdThread;
    private UpdateProcesser updateProcesser = new UpdateProcesser(this);
    private CybezoUpdateListener defaultListener = new CybezoUpdateListener()
    {
        @Override
        public void onUpdateChecked(int statusCode, UpdateResponse updateResponse)
        {
            // Removes itself before acting, so it handles one check only; status 0 means the
            // server answered update Yes.
            removeListener(this);
            if (statusCode == 0)
            {
                handler.sendMessage(handler.obtainMessage(0, updateResponse));
            }
        }
    };

    private UpdateManager()
    {
    }

    /**
     * The application context is kept instead of the caller's, so the singleton does not hold an
     * activity.
     */
    public static UpdateManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UpdateManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public static void startUpdateService(Context context, UpdateResponse updateResponse)
    {
        // Returns early if UpdateService is already running, so a second call never starts a
        // second download.
        if (AppStateManager.isServiceRunning(context, UpdateService.TAG))
        {
            return;
        }
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("updateResponse", updateResponse);
        context.startService(intent);
    }

    private void showTwoStepVerify(final BaseActivity activity, final boolean isIn24Use)
    {
        // Skipped when the activity is gone or finishing; otherwise the start is posted to the
        // handler, so it runs on the handler's looper thread rather than the registration thread.
        if (activity != null && !activity.isFinishing())
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(activity, TwoStepVerifyActivity.class);
                    intent.putExtra("isIn24Use", isIn24Use);
                    activity.startActivity(intent);
                }
            });
        }

    }

    public static String getApkPath(Context context, UpdateResponse updateResponse)
    {
        // Example: new_version 2.3.1 becomes 2_3_1, giving <external files dir>/update/2_3_1.apk;
        // NewVersionDialog checks the same path for an existing download.
        String filename = updateResponse.new_version.replace(".", "_");
        File pathFile = new File(context.getExternalFilesDir(null), "update" + File.separator + filename + ".apk");
        return pathFile.getAbsolutePath();
    }

    private void addListener(CybezoUpdateListener updateListener)
    {
        if (!listeners.contains(updateListener))
        {
            listeners.add(updateListener);
        }
    }

    private void removeListener(CybezoUpdateListener updateListener)
    {
        listeners.remove(updateListener);
    }

    /**
     * A null listener selects defaultListener, which only opens NewVersionDialog; each call
     * submits updateProcesser to the task pool again.
     */
    public void startUpdateCheck(CybezoUpdateListener updateListener)
    {
        if (updateListener != null)
        {
            addListener(updateListener);
        }
        else
        {
            addListener(defaultListener);
        }
        TaskBuilder.getInstance().execute(updateProcesser);
    }

    public void showVersionTooLowDialog(final BaseActivity activity)
    {
        DialogBuilder.builder().setTitle(context.getString(R.string.version_too_low)).setPositiveText(context.getString(R.string.update))
                .setCancelable(false).setOnClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    // Passing null uses defaultListener, which opens NewVersionDialog without the
                    // ignored-version check.
                    startUpdateCheck(null);
                }
                dialog.dismiss();
            }
        }).setContent(new DialogContent.TextTips(activity).setText(context.getString(R.string.update_api_version_to_low))).build()
                .show(activity.getSupportFragmentManager(), "update_confirm");
    }

    public void checkForceUpdate(BaseActivity activity, CheckForceUpdateListener listener)
    {
        AppDebug.debug("UpdateManager", " ================================>>>>>>>>>>>>>>> checkNeedForceUpdate ");
        // A running registration thread is reused as it is, keeping its own activity and listener;
        // new arguments take effect only once no thread is alive.
        if (registClientIdThread == null || !registClientIdThread.isAlive())
        {
            registClientIdThread = new RegistClientID(activity, true, listener);
        }
        if (!registClientIdThread.isAlive())
        {
            registClientIdThread.start();
        }
    }
    public void checkForUpdate(final com.cybezo.framework.BaseActivity activity)
    {
        AppDebug.debug("UpdateManager", " ====================>>>> 检查友盟版本更新");
        // Does nothing without a network. The listener drops the result for a version the user
        // marked as ignored, or when a dialog tagged update_confirm is showing in this activity.
        if (SystemHelper.isNetworkAvailable(context))
        {
            startUpdateCheck(new CybezoUpdateListener()
            {
                @Override
                public void onUpdateChecked(int statusCode, UpdateResponse updateResponse)
                {
                    AppDebug.debug("UpdateManager", " ===========================>>>>>>>>>>>>>>>>>> statusCode " + statusCode);
                    removeListener(this);
                    if (statusCode == 0)
                    {
                        if (!SettingProvider.isVersionIgnored(updateResponse.new_version))
                        {
                            if (DialogBuilder.find(activity.getSupportFragmentManager(), "update_confirm") == null)
                            {
                                handler.sendMessage(handler.obtainMessage(0, updateResponse));
                            }
                        }
                    }
                }
            });
        }

    }

    public void registerDeviceToken(com.cybezo.framework.BaseActivity activity)
    {
        AppDebug.debug("UpdateManager", " ================================>>>>>>>>>>>>>>> registerDeviceToken ");
        if (registClientIdThread == null || !registClientIdThread.isAlive())
        {
            registClientIdThread = new RegistClientID(activity);
        }
        if (!registClientIdThread.isAlive())
        {
            registClientIdThread.start();
        }
    }

    public static interface CheckForceUpdateListener
    {
        void onCheckFinished(boolean available);
    }



    /**
     * With forceCheck true, the caller only wants to know whether this version is still allowed,
     * so on success the listener is not told true and checkForUpdate is not run.
     */
    class RegistClientID extends Thread
    {
        private com.cybezo.framework.BaseActivity activity;
        private boolean forceCheck;
        private CheckForceUpdateListener forceUpdateListener;

        RegistClientID(BaseActivity activity)
        {
            this.activity = activity;
            forceCheck = false;
            forceUpdateListener = null;
        }

        RegistClientID(BaseActivity activity, boolean forceCheck, CheckForceUpdateListener forceUpdateListener)
        {
            this.activity = activity;
            this.forceCheck = forceCheck;
            this.forceUpdateListener = forceUpdateListener;

        }

        @Override
        public void run()
        {
            // Polls once a second until a push token exists, since the registration request sends
            // it.
            while (TextUtils.isEmpty(SettingProvider.getPushToken()) && !isInterrupted())
            {
                try
                {
                    sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            int tryTimes = 0;
            DataTypes.RegisterDeviceBundle bundle = null;
            // Retries up to 20 requests, one second apart, while the activity is alive and no
            // successful bundle has arrived.
            while (activity != null && !activity.isFinishing() && !isInterrupted() && (bundle == null || !bundle
                    .success) && tryTimes < 20)
            {
                try
                {
                    bundle = (DataTypes.RegisterDeviceBundle) NetEngine.request(UserApi.registerDevice(SettingProvider.getPushToken(), SystemHelper.getVersionName(activity))).execute();
                }
                catch (NetworkException e)
                {
                    AppDebug.debug("UpdateManager", " ====================>>>> 注册DEVICETOKEN信息失败" + isInterrupted());
                    // Every network failure interrupts the thread, so the sleep below throws at
                    // once and the loop breaks. The branches only choose what the user sees:
                    // authentication errors go to the activity, and two-step errors open
                    // TwoStepVerifyActivity with isIn24Use true for need and false for force.
                    interrupt();
                    NetworkException.NetExcep exceptionType = e.getExceptionType();
                    if (exceptionType == NetworkException.NetExcep.authentication_failed)
                    {
                        interrupt();
                        if (activity != null && !activity.isFinishing())
                        {
                            activity.handleException(e);
                        }
                    }
                    else if (NetworkException.NetExcep.need_to_open_two_step_verification.equals(exceptionType))
                    {
                        interrupt();
                        showTwoStepVerify(activity, true);
                    }
                    else if (NetworkException.NetExcep.force_to_open_two_step_verification.equals(exceptionType))
                    {
                        interrupt();
                        showTwoStepVerify(activity, false);
                    }
                }
                try
                {
                    sleep(1000L);
                    tryTimes++;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    break;
                }
            }
            // After a break or 20 failed tries the bundle is still null or unsuccessful, so this
            // returns before any dialog or listener call.
            if (bundle == null || !bundle.success || activity == null || activity.isFinishing() || isInterrupted())
            {
                AppDebug.debug("UpdateManager", " ====================>>>> 注册DEVICETOKEN信息失败");
                return;
            }

            AppDebug.debug("UpdateManager", " ====================>>>> 注册DEVICETOKEN信息成功");
            // is_available false means the server rejects this version: the listener gets false,
            // and the version-too-low dialog offers an update.
            if (!bundle.is_available)
            {
                if (forceUpdateListener != null)
                {
                    forceUpdateListener.onCheckFinished(false);
                }
                if (activity != null)
                {
                    showVersionTooLowDialog(activity);
                }
            }
            else
            {
                // When the version is available and this is not a forced check, the listener gets
                // true and the normal update check follows.
                if (forceUpdateListener != null && !forceCheck)
                {
                    forceUpdateListener.onCheckFinished(true);
                }
                if (!forceCheck)
                {
                    checkForUpdate(activity);
                }
            }
        }
    }


    class UpdateProcesser extends BaseProcessable
    {
        final UpdateManager manager;

        UpdateProcesser(UpdateManager updateManager)
        {
            manager = updateManager;
        }

        /**
         * 将具体的业务实现写在此回调方法
         */
        @Override
        protected Object process(ProcessParam processParam)
        {
            UpdateResponse updateResponse = null;
            String packageName = context.getPackageName();
            try
            {
                // GET_SIGNATURES supplies the signatures; the MD5 of the first one, as hex, is
                // sent with the version code, name and channel. Without signatures the sign is
                // sent as null.
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                String packageSign = null;
                if (info.signatures != null)
                {
                    Signature signature = info.signatures[0];
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(signature.toByteArray());
                    packageSign = SystemHelper.bytesToHex(md.digest());
                }
                updateResponse = (UpdateResponse) NetEngine.request(DeviceApi.checkVersion(info.versionCode, info.versionName, packageSign,
                        CustomizedInfo.getChannel())).execute();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (NetworkException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            // Any of the caught failures returns null, which onSuccess reports as status 1.
            return updateResponse;
        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object o)
        {
            UpdateResponse updateResponse = (UpdateResponse) o;
            int statusCode = -1;
            // Example: update "yes" or "YES" gives 0, since the match ignores case; "No" or a null
            // response gives 1.
            if (o == null || !"Yes".equalsIgnoreCase(updateResponse.update))
            {
                statusCode = 1;
            }
            else
            {
                statusCode = 0;
            }

            // listeners may remove themselves while being notified
            for (CybezoUpdateListener listener : new ArrayList<CybezoUpdateListener>(manager.listeners))
            {
                listener.onUpdateChecked(statusCode, updateResponse);
            }
        }
    }
}
