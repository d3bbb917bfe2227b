/*
 * Lets the user pick simplified Chinese, traditional Chinese or English, using three tappable rows
 * that each drive a checkbox. checkExclusively keeps exactly one box checked at a time. onCreate
 * preselects the row for the cached locale. The Save action in the action bar maps the checked box
 * to a Locale, and applyLanguage then stores it, applies it app-wide, reports it to the server and
 * restarts the app 100 ms later.
 */
package com.cybezo.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoApplication;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.Locale;

public class SettingLanguageActivity extends BaseActionBarActivity {
    private View area_zh_cn;
    private View area_zh_tw;
    private View area_en;
    CheckBox czh_cn;
    CheckBox czh_tw;
    CheckBox cen;
    /**
     * Each row's id selects its checkbox, so tapping anywhere on a row toggles the choice; clicks
     * from any other view id are ignored.
     */
    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) return;
            int id = v.getId();
            if (id == R.id.area_zh_cn) {
                checkExclusively(czh_cn);
            } else if (id == R.id.area_zh_tw) {
                checkExclusively(czh_tw);
            } else if (id == R.id.area_en) {
                checkExclusively(cen);
            }
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Locale locale;
            // English is the fallback, so it is chosen both when its box is checked and when no
            // box is checked, for example after starting with an unrecognised locale.
            if (czh_cn.isChecked()) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else if (czh_tw.isChecked()) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                locale = Locale.ENGLISH;
            }
            applyLanguage(locale);
        }
    };

    /**
     * Sets each box to true only if it is the given one, so checkExclusively(czh_tw) leaves czh_cn
     * false, czh_tw true and cen false; a box that is not one of the three unchecks all of them.
     * The fields must already be assigned in onCreate.
     */
    private void checkExclusively(CheckBox chk) {
        CheckBox[] ccs = new CheckBox[]{czh_cn, czh_tw, cen};
        for (CheckBox cc : ccs) {
            cc.setChecked(cc == chk);
        }
    }

    @Override
    public String getPageName() {
        return SettingLanguageActivity.class.getSimpleName();
    }

    @Override
    public boolean setupActionBar() {
        // Save on the right side is wired to saveClickListener; the left side shows the back icon.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder()
                .setTitle(getString(R.string.show_language))
                .setRightText(getString(R.string.save)).setRightClickListener(saveClickListener)
                .setBackVisible(true)//使用左侧返回按钮
                .setBackIcon(R.drawable.vector_action_back).build();
        getActionLayoutManager().setParams(params);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language);
        area_zh_cn = findViewById(R.id.area_zh_cn);
        area_zh_tw = findViewById(R.id.area_zh_tw);
        area_en = findViewById(R.id.area_en);
        czh_cn = (CheckBox) findViewById(R.id.checkbox_zh_cn);
        czh_tw = (CheckBox) findViewById(R.id.checkbox_zh_tw);
        cen = (CheckBox) findViewById(R.id.checkbox_en);
        area_zh_cn.setOnClickListener(areaClickListener);
        area_zh_tw.setOnClickListener(areaClickListener);
        area_en.setOnClickListener(areaClickListener);
        // This must come after the checkbox fields are assigned, because checkExclusively
        // dereferences all three.
        selectLocale(AppDataCache.getLocale());
    }

    /**
     * Matching uses Locale.equals, so language and country must both match; a locale such as zh-HK
     * matches none of the three, leaves the boxes untouched and returns false.
     */
    private boolean selectLocale(Locale locale) {
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            checkExclusively(czh_cn);
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            checkExclusively(czh_tw);
        } else if (Locale.ENGLISH.equals(locale)) {
            checkExclusively(cen);
        } else {
            return false;
        }
        return true;
    }

    private void applyLanguage(Locale locale) {
        // The locale is cached first so that the request below reads the new value back through
        // AppDataCache.getLocale().
        AppDataCache.setLocale(locale);
        CybezoApplication.getInstance().applyLocale();
        // Sends the locale as a tag together with the push token; a success refreshes the client
        // info, and a failure is passed to the activity's exception handling.
        NetEngine.request(UserApi.setLanguage(SettingProvider.localeToTag(AppDataCache.getLocale()), SettingProvider.getPushToken())).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                NetUtils.updateClientInfo(getContext());
            }

            @Override
            public void onFailure(NetworkException e) {
                SettingLanguageActivity.this.handleException(e);
            }
        });
        // The restart is scheduled right away and does not wait for the network callback above, so
        // it happens whether or not the request succeeds.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before restartApp runs, and the fade animations cover the
                // switch.
                CybezoConfiguration.languageChanged = true;
                CybezoRedirector.restartApp((Context) SettingLanguageActivity.this);
                overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            }
        }, 100);
    }
}
