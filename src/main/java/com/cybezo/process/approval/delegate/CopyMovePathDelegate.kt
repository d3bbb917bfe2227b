/*
 * Shows a copy or move operation as two breadcrumb paths, one for the source and one for the
 * target. bind expects a list whose element 0 is the source item and element 1 is the target. It
 * builds each breadcrumb from the item's space, its ancestor path and usually the item itself. It
 * passes that breadcrumb to a PathViewHolder, which turns each element into a title through
 * getTitle. The heading text is fixed by isCopy when the holder is created.
 */
package com.cybezo.process.approval.delegate

import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.contacts.departmentlist.BasePathTitleHolder
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools
import com.cybezo.model.SpaceType
import com.cybezo.model.item.BaseItem
import com.cybezo.widget.ViewBinder
import com.cybezo.widget.annotations.ViewBind
import com.cybezo.xmut.R
import java.io.Serializable

class CopyMovePathDelegate(private val context: Context, private val isCopy: Boolean) : ListAdapterDelegate<ArrayList<BaseItem>>() {

    /**
     * Generic element types are erased at runtime, so this accepts any ArrayList; bind then casts,
     * assuming BaseItem elements and at least two of them.
     */
    override fun isForViewType(item: Any): Boolean {
        return item is ArrayList<*>
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_copy_move_path, parent, false)
        return ViewHolder(this, view)
    }

    override fun onBindViewHolder(item: Any, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any?>) {
        (holder as ViewHolder).bind(item as ArrayList<BaseItem>)
    }

    private class ViewHolder(private val delegate: CopyMovePathDelegate, view: View) : RecyclerView.ViewHolder(view) {
        @field:ViewBind(R.id.ll_src_path)
        private lateinit var llSrcPath: View
        @field:ViewBind(R.id.ll_tar_path)
        private lateinit var llTarPath: View
        @field:ViewBind(R.id.tv_path_title)
        private lateinit var tvPathTitle: TextView
        private var srcPathHolder: PathViewHolder
        private var tarPathHolder: PathViewHolder

        init {
            // The @ViewBind lateinit fields are read just below, so they must be assigned here
            // first; reading a lateinit before assignment throws
            // UninitializedPropertyAccessException.
            ViewBinder.bind(this, view)
            // The source and target holders get identical arguments so both paths look the same.
            // Clicks are disabled on each right after, so the breadcrumbs only display.
            srcPathHolder = PathViewHolder(delegate, llSrcPath, -1, ContextCompat.getColor(delegate.context, R.color.transparent),
                    ContextCompat.getColor(delegate.context, R.color.color_4), ContextCompat.getColor(delegate.context, R.color.black), R.drawable.vector_arrow_route)
            srcPathHolder.setItemLayout(R.layout.layout_copy_move_path_item)
            srcPathHolder.setItemClickable(false)
            tarPathHolder = PathViewHolder(delegate, llTarPath, -1, ContextCompat.getColor(delegate.context, R.color.transparent),
                    ContextCompat.getColor(delegate.context, R.color.color_4), ContextCompat.getColor(delegate.context, R.color.black), R.drawable.vector_arrow_route)
            tarPathHolder.setItemLayout(R.layout.layout_copy_move_path_item)
            tarPathHolder.setItemClickable(false)
            // The heading is set once per holder, because isCopy cannot change for the delegate's
            // lifetime.
            if (delegate.isCopy){
                tvPathTitle.text = delegate.context.getString(R.string.copy_path)
            }else{
                tvPathTitle.text = delegate.context.getString(R.string.move_path)

            }
        }

        fun bind(items: ArrayList<BaseItem>) {
            items.apply {
                // Index 0 is the source and index 1 the target; a list with fewer than two
                // elements throws IndexOutOfBoundsException.
                val src = get(0)
                val srcList = ArrayList<Serializable>()
                // The space always leads the crumbs, and a null path adds nothing. Example: source
                // in space S with path [A, B] yields [S, A, B, source].
                srcList.add(src.full_space)
                src.path?.apply {
                    srcList.addAll(this)
                }
                // The source item is always the last crumb, unlike the target below.
                srcList.add(src)
                // srcList[0] is always the space added first, so setPath gets the path root plus
                // the full crumb list.
                srcPathHolder.setPath(srcList[0] as Serializable?, srcList)
                val tar = get(1)
                val tarList = ArrayList<Serializable>()
                tarList.add(tar.full_space)
                tar.path?.apply {
                    tarList.addAll(this)
                }
                // the target itself is only part of the path when it has a valid id
                if (tar.id > 0) {
                    // Example: a target with id 0 in space T under path [A] gives only [T, A], so
                    // the breadcrumb ends at its parent.
                    tarList.add(tar)
                }
                tarPathHolder.setPath(tarList[0] as Serializable?, tarList)
            }
        }

    }

    private class PathViewHolder(private val delegate: CopyMovePathDelegate, view: View, titleBgHeight: Int, titleBgColor: Int, titleTextClickAbleColor: Int, titleTextDefaultColor: Int, titleArrowRes: Int)
        : BasePathTitleHolder<Serializable>(view, titleBgHeight, titleBgColor, titleTextClickAbleColor, titleTextDefaultColor, titleArrowRes, 0) {
        /**
         * SpaceType elements are named through ItemHolderTools.getSpaceName, BaseItem elements by
         * their name, and anything else gets an empty title.
         */
        override fun getTitle(data: Serializable): String {
            return when (data) {
                is SpaceType -> ItemHolderTools.getSpaceName(context, data)
                is BaseItem -> data.name
                else -> ""
            }

        }
    }

}
