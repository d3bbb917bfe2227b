/*
 * Extends Resources only to stand in for another Resources object. Apart from the string and text
 * paths, each override returns what baseResources returns. The two getString and two getText
 * overrides look up the current user from the stored context on every call. When a user exists,
 * they ask IndividuationManager for the text in that user's language type. String arrays, text
 * arrays and quantity strings bypass that lookup. Because getConfiguration and getDisplayMetrics
 * forward too, callers see baseResources' current values rather than the copies passed to the
 * super constructor.
 */
package com.cybezo.framework.wrapper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cybezo.framework.IndividuationManager;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 包装传递进来的 Resources，所有调用都转交给它；
 * 当前有登录用户时，字符串和文本按用户的语言通过 IndividuationManager 获取。
 */
public class CybezoResourcesWrapper extends Resources {
    private final Resources baseResources;
    /**
     * Used only to look up the current user; for CybezoContextWrapper it is that wrapper itself.
     */
    private Context context;

    public CybezoResourcesWrapper(Context context, Resources baseResources) {
        // The Resources constructor needs assets, metrics and configuration, and taking them from
        // baseResources keeps the inherited state in line with the wrapped object.
        super(baseResources.getAssets(), baseResources.getDisplayMetrics(), baseResources.getConfiguration());
        this.context = context;
        this.baseResources = baseResources;
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws NotFoundException {
        return baseResources.getAnimation(id);
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        return baseResources.getBoolean(id);
    }

    @Override
    public int getColor(int id) throws NotFoundException {
        return baseResources.getColor(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        // @TargetApi only silences the lint check; the device must still run API 23, so callers
        // need a version check.
        return baseResources.getColor(id, theme);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws NotFoundException {
        return baseResources.getColorStateList(id);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ColorStateList getColorStateList(int id, Theme theme) throws NotFoundException {
        return baseResources.getColorStateList(id, theme);
    }

    @Override
    public Configuration getConfiguration() {
        // Forwarding means a configuration later changed on baseResources, for example through
        // updateConfiguration below, shows here too.
        return baseResources.getConfiguration();
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        return baseResources.getDimension(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) throws NotFoundException {
        return baseResources.getDimensionPixelOffset(id);
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        return baseResources.getDimensionPixelSize(id);
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return baseResources.getDisplayMetrics();
    }

    /**
     * Drawables come from baseResources. CybezoContextWrapper probes this path to decide whether to
     * use this wrapper at all.
     */
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        return baseResources.getDrawable(id);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        // The theme-aware lookup behind CybezoContextWrapper's probe. A throw or a non-vector
        // result here makes that wrapper return base resources instead of this object.
        return baseResources.getDrawable(id, theme);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Drawable getDrawableForDensity(int id, int density) throws NotFoundException {
        return baseResources.getDrawableForDensity(id, density);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        return baseResources.getDrawableForDensity(id, density, theme);
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        return baseResources.getFraction(id, base, pbase);
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        return baseResources.getIdentifier(name, defType, defPackage);
    }

    @Override
    public int[] getIntArray(int id) throws NotFoundException {
        return baseResources.getIntArray(id);
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        return baseResources.getInteger(id);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        return baseResources.getLayout(id);
    }

    @Override
    public Movie getMovie(int id) throws NotFoundException {
        return baseResources.getMovie(id);
    }

    @Override
    public String getQuantityString(int id, int quantity) throws NotFoundException {
        // Quantity strings skip the user language lookup and follow baseResources' configured
        // locale.
        return baseResources.getQuantityString(id, quantity);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws NotFoundException {
        return baseResources.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
        return baseResources.getQuantityText(id, quantity);
    }

    @Override
    public String getResourceEntryName(int resid) throws NotFoundException {
        return baseResources.getResourceEntryName(resid);
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        return baseResources.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(int resid) throws NotFoundException {
        return baseResources.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(int resid) throws NotFoundException {
        return baseResources.getResourceTypeName(resid);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        // The user is looked up on every call, so a login or logout affects the next string
        // request without rebuilding this object.
        UserInfo user = SettingProvider.getCurrentUser(context);
        if (user != null) {
            // Passes baseResources and the user's language type to IndividuationManager and
            // returns its result unchanged.
            return IndividuationManager.getString(baseResources, user.getLanguageType(), id);
        } else {
            return baseResources.getString(id);
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        // Same user check as getString(int); formatArgs are passed through as given.
        UserInfo user = SettingProvider.getCurrentUser(context);
        if (user != null) {
            return IndividuationManager.getString(baseResources, user.getLanguageType(), id, formatArgs);
        } else {
            return baseResources.getString(id, formatArgs);
        }
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        // Arrays are not routed through the user language and follow baseResources' configuration.
        return baseResources.getStringArray(id);
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // Unlike getText(int, CharSequence), a null from IndividuationManager is returned as is
        // here.
        UserInfo user = SettingProvider.getCurrentUser(context);
        if (user != null) {
            return IndividuationManager.getText(baseResources, user.getLanguageType(), id);
        } else {
            return baseResources.getText(id);
        }
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        UserInfo user = SettingProvider.getCurrentUser(context);
        if (user != null) {
            // A null result falls back to def, matching how baseResources.getText(id, def) answers
            // when no text is found.
            CharSequence cs = IndividuationManager.getText(baseResources, user.getLanguageType(), id);
            if (cs != null) {
                return cs;
            } else {
                return def;
            }
        } else {
            return baseResources.getText(id, def);
        }
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return baseResources.getTextArray(id);
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // Raw values, including string data read into a TypedValue, bypass the user language
        // lookup.
        baseResources.getValue(id, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        baseResources.getValue(name, outValue, resolveRefs);
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        baseResources.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public XmlResourceParser getXml(int id) throws NotFoundException {
        return baseResources.getXml(id);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        // The TypedArray comes from baseResources, not from this wrapper.
        return baseResources.obtainAttributes(set, attrs);
    }

    @Override
    public TypedArray obtainTypedArray(int id) throws NotFoundException {
        return baseResources.obtainTypedArray(id);
    }

    @Override
    public InputStream openRawResource(int id) throws NotFoundException {
        return baseResources.openRawResource(id);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        return baseResources.openRawResource(id, value);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) throws NotFoundException {
        return baseResources.openRawResourceFd(id);
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        baseResources.parseBundleExtra(tagName, attrs, outBundle);
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        baseResources.parseBundleExtras(parser, outBundle);
    }

    @Override
    @Deprecated
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // the super constructor calls this before baseResources is assigned
        if (baseResources == null) {
            return;
        }
        // Only baseResources is updated, since super is not called. The configuration held by the
        // Resources superclass keeps its constructor value, while getConfiguration reports the
        // base one.
        baseResources.updateConfiguration(config, metrics);
    }
}
