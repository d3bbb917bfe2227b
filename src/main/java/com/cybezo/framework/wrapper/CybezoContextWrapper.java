/*
 * Wraps a Context so that getResources can return a CybezoResourcesWrapper, and builds
 * locale-adjusted contexts from the locale held in AppDataCache. The constructor decides once, by
 * loading a vector drawable through the wrapper, whether the wrapper or the base resources are
 * handed out.
 */
package com.cybezo.framework.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import com.cybezo.AppDataCache;
import com.cybezo.xmut.R;

import java.util.Locale;

public class CybezoContextWrapper extends ContextWrapper {
    private final CybezoResourcesWrapper wrappedResources;
    private final boolean useSystemResources;

    public CybezoContextWrapper(Context base) {
        super(base);
        Resources resources = super.getResources();
        // Given this wrapper as its context so its string lookups can find the current user.
        wrappedResources = new CybezoResourcesWrapper(this, resources);
        // Probe: from Lollipop on, if the wrapped resources throw or don't yield a VectorDrawable
        // for this icon, the base resources are used for the life of this object. Before Lollipop
        // the wrapper is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = null;
            try {
                drawable = wrappedResources.getDrawable(R.drawable.vector_action_back, wrappedResources.newTheme());
            } catch (Exception e) {
                e.printStackTrace();
            }
            useSystemResources = drawable == null || !(drawable instanceof VectorDrawable);
        } else {
            useSystemResources = false;
        }
    }

    /**
     * 作用是得到新的 Context, 在新的 Context 中，Resources 已经应用了当前设置的切换语言，
     * 确保布局能够显示相应的正确语言。
     */
    public static Context applyLocale(Context context) {
        Locale locale = AppDataCache.getLocale();
        if (locale == null) {
            return context;
        }

        // The configuration object from the context's resources is modified in place before it is
        // applied.
        final Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        // From JELLY_BEAN_MR1, a new context carries the locale and is returned; older versions
        // update the given context's resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            Resources res = context.getResources();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
            res.flushLayoutCache();
        }

        return context;
    }

    /**
     * Always returns an CybezoContextWrapper; with no saved locale it wraps baseContext unchanged.
     */
    public static ContextWrapper wrapWithLocale(Context baseContext) {
        final Locale locale = AppDataCache.getLocale();

        if (locale == null) {
            return new com.cybezo.framework.wrapper.CybezoContextWrapper(baseContext);
        }

        final Configuration configuration = baseContext.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Wraps the locale-configured context, so the wrapper's resources are built from that
            // context.
            return new CybezoContextWrapper(baseContext.createConfigurationContext(configuration));
        } else {
            com.cybezo.framework.wrapper.CybezoContextWrapper cybezoContextWrapper = new CybezoContextWrapper(baseContext);
            // This may be the resources wrapper; its updateConfiguration forwards to the base
            // resources, and its getConfiguration reports theirs.
            Resources res = cybezoContextWrapper.getResources();
            res.updateConfiguration(configuration, res.getDisplayMetrics());
            res.flushLayoutCache();

            return cybezoContextWrapper;
        }
    }

    @Override
    public Resources getResources() {
        if (useSystemResources) {
            return super.getResources();
        } else {
            return wrappedResources;
        }
    }

    @Override
    public Object getSystemService(String name) {
        return super.getSystemService(name);
    }

    @Override
    public String getSystemServiceName(Class<?> serviceClass) {
        return super.getSystemServiceName(serviceClass);
    }
}
