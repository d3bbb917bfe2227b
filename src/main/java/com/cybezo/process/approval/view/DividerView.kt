/*
 * Supplies at most one divider row to a mixed list. Without a DividerElement the item reports zero
 * rows and binds nothing. With one, DividerHolder applies the element's height, background and
 * line colors, and line visibility to the inflated folder_home_divider layout. A color of 0 leaves
 * the layout's own color in place. The holder also answers false to ListDividerItemDecoration
 * through PreviousDividerInterface.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import adapterdelegates.ListDividerItemDecoration
import com.cybezo.folderlist.adapters.element.DividerElement
import com.cybezo.widget.mixedlist.MixedListInterface
import com.cybezo.widget.mixedlist.MixedListItemInterface
import com.cybezo.xmut.R

class DividerView(private var context: Context, private var element: DividerElement? = null, private var hideDivider: Boolean = true)
    : MixedListItemInterface {
    private var mixedList: MixedListInterface? = null

    companion object {
        private val TAG = DividerView::class.java.simpleName
        val tag: String
            get() = TAG
    }

    private inner class DividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView), ListDividerItemDecoration.PreviousDividerInterface {
        /**
         * The !! makes holder creation fail with a NullPointerException if the layout lacks the
         * space or divider view.
         */
        private val spaceView: View = itemView.findViewById<View>(R.id.space)!!
        private val dividerLine: View = itemView.findViewById<View>(R.id.divider)!!

        fun setSpaceColor(color: Int) {
            spaceView.setBackgroundColor(color)
        }

        fun setLineColor(color: Int) {
            dividerLine.setBackgroundColor(color)
        }

        fun bind(element: DividerElement) {
            setSpaceHeight(element.height)
            // A color of 0 counts as unset, so the layout's own background is kept.
            if (element.bgColor != 0)
                setSpaceColor(element.bgColor)
            if (element.lineColor != 0)
                setLineColor(element.lineColor)
            dividerLine.visibility = if (element.lineVisible) View.VISIBLE else View.GONE
        }

        fun setSpaceHeight(height: Int?) {
            // A null height leaves the space view's layout untouched.
            height ?: return
            var params: LinearLayout.LayoutParams? = spaceView.layoutParams as LinearLayout.LayoutParams
            if (params == null)
                params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            else
                params.height = height
            spaceView.layoutParams = params
        }

        override fun isPreviousDividerVisible(): Boolean {
            // Always false, whatever element is bound.
            return false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.folder_home_divider, parent, false)
        return DividerHolder(view)
    }

    fun getItem(i: Int): Any {
        // Without an element, a new DividerElement is built from !hideDivider; with the default
        // hideDivider of true, it receives false.
        return element ?: DividerElement(!hideDivider)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, i: Int, list: List<Any>?) {
        // No element means nothing to apply; getItemCount is then 0, so the list has no row to
        // bind.
        if (element != null) {
            holder as DividerHolder
            holder.bind(element!!)
        }
    }

    override fun setMixedList(mixedList: MixedListInterface?) {
        this.mixedList = mixedList
    }

    override fun getItemViewType(i: Int): Int {
        return 0
    }

    override fun getItemCount(): Int {
        // One row only when an element was supplied at construction.
        return if (element == null) 0 else 1
    }

    override fun startLoad() {
        // Nothing happens until setMixedList has provided a list.
        mixedList?.postItemState(this, true)
    }

    override fun getViewTypeCount(): Int {
        return 1
    }
}
