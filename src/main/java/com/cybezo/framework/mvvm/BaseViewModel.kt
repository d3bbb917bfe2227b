/*
 * Base view model built from a page interface's context, with resource string helpers and an empty
 * activity-result hook.
 */
package com.cybezo.framework.mvvm

import android.content.Intent
import android.content.res.Resources
import android.support.annotation.StringRes

import com.cybezo.framework.BasePageInterface
import com.moka.mvvm.ViewModel

open class BaseViewModel(
    pageInterface: BasePageInterface
) : ViewModel(pageInterface.context) {

    var pageInterface: BasePageInterface = pageInterface
        protected set

    val resources: Resources
        get() = context.resources

    fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String {
        // The format arguments are spread into Resources.getString, which formats them with
        // String.format rules.
        return resources.getString(resId, *formatArgs)
    }

    fun getText(@StringRes resId: Int): CharSequence {
        return resources.getText(resId)
    }

    /**
     * Empty by default; subclasses override it to react to activity results.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
