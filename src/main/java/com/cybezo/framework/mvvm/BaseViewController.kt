/*
 * Base view controller that takes its context from a page interface and offers string and text
 * lookups through that context's resources.
 */
package com.cybezo.framework.mvvm

import android.content.res.Resources
import android.support.annotation.StringRes
import android.view.View

import com.cybezo.framework.BasePageInterface
import com.moka.mvvm.ViewController

open class BaseViewController(
    pageInterface: BasePageInterface,
    container: View
) : ViewController(pageInterface.context, container) {

    /**
     * The setter is protected, so only subclasses can swap the page; the superclass context was
     * read from the constructor argument.
     */
    var pageInterface: BasePageInterface = pageInterface
        protected set

    val resources: Resources
        get() = context.resources

    fun getString(@StringRes resId: Int): String {
        return resources.getString(resId)
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return resources.getString(resId, *formatArgs)
    }

    fun getText(@StringRes resId: Int): CharSequence {
        return resources.getText(resId)
    }
}
