/*
 * Builds and fills the collaborator list of a folder detail page. bindView wires the RecyclerView,
 * refresh layout and page container to one delegation adapter and binds the "loadingState" and
 * "collaberListResponse" values to binding objects. refreshAdapter turns a CollaberListResponse
 * into rows (search, optional add-member row, then collaborators) and diffs them against the old
 * rows. User actions leave as viewBinder commands named "gotoInviteCollaber" and
 * "getCollaberList". onCreate must set the group label texts and title colour before
 * refreshAdapter reads them.
 */
package com.cybezo.folderlist.folderpage.folderdetail

import adapterdelegates.ItemClickListener
import adapterdelegates.ListDividerItemDecoration
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cybezo.AppDataCache
import com.cybezo.common.Blankpage
import com.cybezo.common.MenuItemBean
import com.cybezo.dialog.SlidingMenuFactory
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.folderlist.adapters.element.CommonElement
import com.cybezo.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.folderlist.adapters.element.DividerElement
import com.cybezo.folderlist.adapters.element.DividerElementDelegate
import com.cybezo.folderlist.adapters.element.SearchElement
import com.cybezo.folderlist.adapters.element.SearchElementDelegate
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.framework.BasePageInterface
import com.cybezo.framework.EmptyableListDelegationAdapter
import com.cybezo.framework.mvvm.AdapterDiff
import com.cybezo.framework.mvvm.BaseViewController
import com.cybezo.framework.tab.TabPageInterface
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.utils.CollectionUtils
import com.cybezo.view.CustomRefreshLayout
import com.cybezo.widget.stickyheader.exposed.StickyHeaderHandler
import com.cybezo.widget.view.PageContainer
import com.cybezo.xmut.R
import java.io.Serializable

/**
 * director is the folder whose parsed permissions decide whether the add-member row appears.
 */
class FolderCollaberViewController(pageInterface: BasePageInterface, container: View, val director: FolderItem, internal val tabPageInterface: TabPageInterface) : BaseViewController(pageInterface, container) {
    /**
     * The adapter is cast to StickyHeaderHandler in bindView, so FolderCollaberAdapter has to
     * implement that interface or the cast throws there.
     */
    val adapter: EmptyableListDelegationAdapter<Serializable> = FolderCollaberAdapter()
    lateinit var pageContainer: PageContainer
    lateinit var refreshLayout: CustomRefreshLayout
    lateinit var recyclerView: RecyclerView

    /**
     * Both texts are filled in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInsideGroupText: String
    private lateinit var mOutsideGroupText: String
    private var mTitleBackgroundColor: Int = 0

    override fun bindView(view: View) {
        super.bindView(view)
        // A zero change duration means rows changed by the diff in refreshAdapter are swapped
        // without a change animation.
        recyclerView.itemAnimator?.setChangeDuration(0L)
        recyclerView.layoutManager = FolderCollaberLayoutManager(this, context, adapter as StickyHeaderHandler)
        refreshLayout.setOnRefreshListener(FolderCollaberRefreshListener(this))

        // Tapping the add-member row opens the add-collaborator sliding menu, and its item clicks
        // go to FolderCollaberMenuItemListener built on this controller.
        val add = CommonElementDelegate(context, R.layout.member_add_item).apply {
            setOnItemClickListener(object : ItemClickListener<CommonElement> {
                override fun onItemClick(view: View?, item: CommonElement?, position: Int) {
                    val manager = SlidingMenuFactory(context).createAddCollaberDialog()
                    manager.setOnMenuItemClickListener(FolderCollaberMenuItemListener(this@FolderCollaberViewController))
                    manager.showDialog(pageInterface.getBaseActivity(), "add_collaber")
                }
            })
        }
        val searchItem = SearchElementDelegate(context).apply {
            setClickListener(FolderCollaberSearchClickListener(this@FolderCollaberViewController))
        }
        // These delegates render the row types refreshAdapter builds: SearchElement, TitleElement,
        // DividerElement and the CommonElement add row.
        adapter.addDelegate(searchItem)
        adapter.addDelegate(TitleElementDelegate(context))
        adapter.addDelegate(DividerElementDelegate(context))
        adapter.addDelegate(FolderCollaberDelegate(this, context))
        adapter.addDelegate(add)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))

        // The container gets a blank page with the empty-collaborator text and is bound to the
        // same adapter as the list.
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithText(context, getString(R.string.empty_collaber)))
        pageContainer.bindAdapter(adapter)
        // The keys name the view model's collaberListResponse() and loadingState() observables,
        // which the bindings observe.
        viewBinder.bind("loadingState", FolderCollaberLoadingStateBinding(this))
        viewBinder.bind("collaberListResponse", FolderCollaberListResponseBinding(this))
    }

    /**
     * Matches the tapped menu item by its label text. The inside-member label sends false and the
     * outside label sends true as inviteExternal. A null item or any other text returns false so
     * the caller sees the click as unhandled.
     */
    fun onMenuClicked(menuItemBean: MenuItemBean?, view: View?, data: Any?): Boolean {
        when (menuItemBean?.text) {
            getString(R.string.insidemember) -> viewBinder.executeCommand("gotoInviteCollaber", false)
            getString(R.string.outside_member) -> viewBinder.executeCommand("gotoInviteCollaber", true)
            else -> return false
        }
        return true
    }

    /**
     * Counts only Collaber rows and skips search, title, divider and add rows; for example, three
     * collaborators under two titles gives 3.
     */
    fun getCollabersSize() = adapter.items.count { it is Collaber }

    /**
     * Keeps collaborators outside the current user's enterprise, accepted ones first and then
     * unaccepted. A null response or null lists add nothing, so the result can be empty but is
     * never null.
     */
    private fun collaberExternalList( collaberListResponse: CollaberListResponse?): List<Collaber> {
        val user = AppDataCache.getCurrentUser()
        val enterprisiseId = user.enterprise_id
        val externalAcceptedList = collaberListResponse?.accepted_collabs?.filter {
            !it.isInsideCollaber(enterprisiseId)
        }
        val externalUnacceptedList = collaberListResponse?.unaccepted_collabs?.filter {
            !it.isInsideCollaber(enterprisiseId)
        }
        val items = ArrayList<Collaber>()
        externalAcceptedList?.let { items.addAll(it) }
        externalUnacceptedList?.let { items.addAll(it) }
        return items
    }

    /**
     * Mirror of collaberExternalList: it keeps only collaborators inside the current user's
     * enterprise, in the same accepted-then-unaccepted order.
     */
    private fun collaberInternalList(collaberListResponse: CollaberListResponse?): List<Collaber> {
        val user = AppDataCache.getCurrentUser()
        val enterprisiseId = user.enterprise_id
        val externalAcceptedList = collaberListResponse?.accepted_collabs?.filter {
            it.isInsideCollaber(enterprisiseId)
        }
        val externalUnacceptedList = collaberListResponse?.unaccepted_collabs?.filter {
            it.isInsideCollaber(enterprisiseId)
        }
        val items = ArrayList<Collaber>()
        externalAcceptedList?.let { items.addAll(it) }
        externalUnacceptedList?.let { items.addAll(it) }
        return items
    }

    /**
     * A null response clears the adapter. Otherwise the full row list is rebuilt from scratch each
     * time.
     */
    internal fun refreshAdapter(collaberListResponse: CollaberListResponse?) {
        if (collaberListResponse != null) {
            val items = ArrayList<Serializable>()
            val searchString = getString(R.string.search_members)
            items.add(SearchElement(searchString))
            val permissions = director.parsePermissions()
            if (PermissionsManager.canCreateCollab(permissions)) {
                val inviteString = getString(R.string.add_members)
                items.add(CommonElement(inviteString, R.drawable.add_person, false, false))
                items.add(DividerElement())
            }

            // The viewer counts as inside when the final role is OWNER. Otherwise the viewer's own
            // entry must exist and share the owner's enterprise; with no self entry the viewer is
            // outside.
            val finalRole = collaberListResponse.final_role
            val isInside = if (CollaberRole.OWNER == CollaberRole.create(finalRole))
                true
            else {
                val self = collaberListResponse.findSelf()
                self != null && self.same_enterprise_with_owner
            }
            // Example with 2 inside and 3 outside: an inside title built from the label and the
            // count 2, then two rows, a divider, an outside title with the count 3, then three
            // rows. An empty section gets no title, and the divider appears only when the inside
            // section was shown.
            if (isInside) {
                val insidegroups = collaberInternalList(collaberListResponse)
                val showInside = insidegroups.isNotEmpty()
                if (showInside) {
                    items.add(TitleElement(mTitleBackgroundColor, null, mInsideGroupText + getString(R.string.bracket, insidegroups.size.toString())))
                }
                items.addAll(insidegroups)
                val outsidegroups = collaberExternalList(collaberListResponse)
                if (outsidegroups.isNotEmpty()) {
                    if (showInside) items.add(DividerElement())
                    items.add(TitleElement(mTitleBackgroundColor, null, mOutsideGroupText + getString(R.string.bracket, outsidegroups.size.toString())))
                }
                items.addAll(outsidegroups)
            } else {
                CollectionUtils.appendAll(items, collaberListResponse.accepted_collabs)
                CollectionUtils.appendAll(items, collaberListResponse.unaccepted_collabs)
            }
            // The old rows are copied before the adapter's contents are replaced, so AdapterDiff
            // compares the previous list with the new one.
            val oldItems = ArrayList(adapter.items)
            adapter.updateItems(items, false)
            AdapterDiff(oldItems, items).dispatchUpdates(adapter)
        } else {
            adapter.setItems(null)
        }
    }

    /**
     * Loads the collaborators again.
     */
    fun refresh() {
        // Runs the view model's getCollaberList with no error callback.
        viewBinder.executeCommand("getCollaberList")
    }

    /**
     * The labels and colour are set before super.onCreate, and refreshAdapter reads all three.
     */
    override fun onCreate() {
        mInsideGroupText = getString(R.string.insidemember)
        mOutsideGroupText = getString(R.string.outsidemember)
        mTitleBackgroundColor = ContextCompat.getColor(context, R.color.white)
        super.onCreate()
    }
}
