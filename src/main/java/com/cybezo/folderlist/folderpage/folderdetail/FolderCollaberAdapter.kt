package com.cybezo.folderlist.folderpage.folderdetail

import adapterdelegates.ListAdapterDelegate
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cybezo.baseutils.FileIconUtils
import com.cybezo.baseutils.SpannableHelper
import com.cybezo.contacts.holder.UserItemHolderTools
import com.cybezo.framework.EmptyableListDelegationAdapter
import com.cybezo.framework.view.CircleHeadView
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.user.Collaber
import com.cybezo.widget.stickyheader.exposed.StickyHeaderHandler
import com.cybezo.xmut.R
import java.io.Serializable

/**
 * The collaborators tab's rows; the group titles among them are its sticky headers.
 */
class FolderCollaberAdapter : EmptyableListDelegationAdapter<Serializable>(), StickyHeaderHandler {
    override fun getAdapterData(): List<*> = items

    /**
     * Empty when it shows no collaborator, whatever search or add rows it holds.
     */
    override fun isEmpty(): Boolean = items.none { it is Collaber }
}

/**
 * The collaborators list's layout manager: the rows in a vertical line, the section titles
 * (the handler's StickyHeader rows) scrolling with them; no title is pinned.
 */
class FolderCollaberLayoutManager(val controller: FolderCollaberViewController, context: Context, val headerHandler: StickyHeaderHandler) : LinearLayoutManager(context)

/**
 * A collaborator row: avatar, name ("not accepted" marked) and role; a tap opens its detail.
 */
class FolderCollaberDelegate(val controller: FolderCollaberViewController, val context: Context) : ListAdapterDelegate<Serializable>() {
    override fun getElementClass(): Class<*> = Collaber::class.java

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder_collaber, parent, false)) {}
    }

    override fun onBindViewHolder(item: Any, position: Int, holder: RecyclerView.ViewHolder, payloads: List<*>?) {
        val collaber = item as Collaber
        val view = holder.itemView
        val head = view.findViewById<CircleHeadView>(R.id.icon_area)
        when {
            collaber.isDepartment -> UserItemHolderTools.setHeadResource(head, R.drawable.vector_circle_department)
            collaber.isGroup -> UserItemHolderTools.setHeadResource(head, R.drawable.vector_circle_group)
            else -> UserItemHolderTools.setHeadUser(head, collaber.user)
        }
        val name = when {
            collaber.isDepartment -> collaber.department.name
            collaber.isGroup -> collaber.group.name
            else -> collaber.user.name
        }
        val hint = context.getString(R.string.not_accepted_with_bracket)
        view.findViewById<TextView>(R.id.name)!!.text = if (collaber.accepted) name
        else SpannableHelper.highlight(name + hint, hint, ContextCompat.getColor(context, R.color.user_not_accessed_text))
        view.findViewById<TextView>(R.id.role)!!.text = FileIconUtils.getRoleName(context, CollaberRole.create(collaber.final_role))
        view.setOnClickListener(View.OnClickListener { controller.viewBinder.executeCommand("gotoCollaberDetail", collaber) })
    }
}
