/*
 * Binds approval items (files under review) into list rows. Each row shows the item's name, size
 * and thumbnail through the shared item holder helpers, plus a version label when the item has a
 * version. Views are looked up once per holder through annotations, then refilled on every bind.
 */
package com.cybezo.process.approval.delegate

import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.widget.ViewBinder
import com.cybezo.widget.annotations.ViewBind
import com.cybezo.xmut.R

class ApprovalItemDelegate(private val context: Context, private val reviewId: Long) : ListAdapterDelegate<ApprovalItem>() {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // The row is inflated without attaching it to the parent; the RecyclerView attaches it
        // itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_approval_item, parent, false))
    }

    override fun getElementClass() = ApprovalItem::class.java

    override fun onBindViewHolder(item: Any, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any?>) {
        (holder as ViewHolder).bind(item as ApprovalItem)
    }

    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @ViewBind(R.id.iv_thumb)
        private lateinit var ivThumb: ImageView
        @ViewBind(R.id.tv_name)
        private lateinit var tvName: TextView
        @ViewBind(R.id.tv_size)
        private lateinit var tvSize: TextView
        @ViewBind(R.id.tv_version)
        private lateinit var tvVersion: TextView

        init {
            // This fills the @ViewBind fields from the inflated view, and it must run before bind,
            // or reading the lateinit fields throws.
            ViewBinder.bind(this, view)
        }

        fun bind(item: ApprovalItem) {
            ItemHolderTools.setItemName(context, item.item, tvName)
            ItemHolderTools.setItemSize(context, item.item, tvSize)
            ItemHolderTools.loadThumbnail(context, item.item, ivThumb)
            // Visibility is set in both branches because holders are reused, so a row must not
            // keep another item's label; e.g. version 3 shows "V3" and 0 hides it.
            if (item.version <= 0) {
                tvVersion.visibility = View.GONE
            } else {
                tvVersion.visibility = View.VISIBLE
                tvVersion.text = "V${item.version}"
            }
        }
    }
}
