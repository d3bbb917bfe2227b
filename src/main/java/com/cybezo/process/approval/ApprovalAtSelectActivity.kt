/*
 * Colleague picker for choosing behavior reviewers, tied to a review id read from the launching
 * intent. onCreate stores that id before base creation, and the selected-members tab and the
 * search tab both pass it on. updateBottomBar turns the people, department and group counts into a
 * summary line and enables confirm and done only when something is chosen. setupActionBar adds a
 * cancel action that finishes the screen and a title built from two strings.
 */
package com.cybezo.process.approval

import android.os.Bundle
import android.view.View

import com.cybezo.AppDataCache
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.contacts.addcontact.BaseColleagueSelectActivityV2
import com.cybezo.contacts.addcontact.common.SelectedCalleagueTabLayout
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter
import com.cybezo.framework.fragmentstack.FragmentIntent
import com.cybezo.model.user.User
import com.cybezo.search.common.IColleagueSearchManageView
import com.cybezo.search.contact.ContactSearchParams
import com.cybezo.search.contact.ContactSearchTabFragment
import com.cybezo.search.contact.ContactType
import com.cybezo.xmut.R

class ApprovalAtSelectActivity : BaseColleagueSelectActivityV2(), IColleagueSearchManageView {
    /**
     * Stays 0 when the intent has no "review_id" extra.
     */
    private var reviewId: Long = 0

    /**
     * Example: 2 people, 1 department, 0 groups, departments shown: prefix, the formatted 2 with
     * the member label, "、", then the formatted 1 department; done reads done text + "(3)".
     */
    override fun updateBottomBar(peopleCount: Int, departmentCount: Int, groupCount: Int) {
        val hadSelected = peopleCount > 0 || departmentCount > 0 || groupCount > 0

        val buildString = StringBuilder()
        buildString.append(getString(R.string.already_selected))
        //member
        if (peopleCount > 0) {
            buildString.append(String.format(getString(R.string.number_of), peopleCount))
                    .append(getString(R.string.behavior_review_member1))
        }
        // When isOnlyColleague is true, departments and groups are left out of the summary, but
        // they still count toward hadSelected and the done total.
        if (!isOnlyColleague) {
            //department
            if (departmentCount > 0) {
                // The separator is added only when an earlier part was written, so the text never
                // starts with "、".
                if (peopleCount > 0) {
                    buildString.append("、")
                }
                buildString.append(String.format(getString(R.string.number_of_department), departmentCount))
            }
            //group
            if (groupCount > 0) {
                if (peopleCount > 0 || departmentCount > 0) {
                    buildString.append("、")
                }
                buildString.append(String.format(getString(R.string.number_of_group), groupCount))
            }
        }

        //count
        bottomSelectedHolder.setSelectedCountClickListener(View.OnClickListener {
            EditMemberPresenter.showSelectedMembers(this@ApprovalAtSelectActivity, selectManager.getSelected(true) as List<User>, null, getString(R.string.empty_behavior_reviewer))
        })
        if (hadSelected) {
            bottomSelectedHolder.setSelectedCountText(buildString.toString())
        } else {
            bottomSelectedHolder.setSelectedCountText(getString(R.string.please_select_behavior_reviewer))
        }

        bottomSelectedHolder.setConfirmEnabled(hadSelected)

        // For example, 3 items in total give "(3)"; with nothing selected the suffix is empty and
        // done is disabled.
        val extras = if (hadSelected) String.format("(%1\$d)", peopleCount + departmentCount + groupCount) else ""

        bottomSelectedHolder.setDoneText(getString(R.string.done) + extras)
        bottomSelectedHolder.setDoneEnabled(hadSelected)
    }

    override fun setupActionBar(): Boolean {
        val layout = actionLayoutManager
        val layoutParams = ActionLayoutManager.Params.builder()
                .setLeftText(getString(R.string.cancel))
                .setLeftClickListener(View.OnClickListener { this@ApprovalAtSelectActivity.finish() })
                .setTitle(getString(R.string.select) + getString(R.string.behavior_review_member1))
                .build()
        // Throws if actionLayoutManager is null at this point.
        layout!!.setParams(layoutParams)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so any override that runs during base creation sees the real
        // id rather than 0.
        reviewId = intent.getLongExtra("review_id", 0)
        super.onCreate(savedInstanceState)
    }

    override fun showSelectedTab() {
        val currentUser = AppDataCache.getCurrentUser()
        // Department visibility is copied from the cached current user each time the tab opens.
        contactSelectParams.departmentVisible = currentUser.isDepartmentVisible
        val intent = FragmentIntent(SelectedCalleagueTabLayout::class.java)
                .bundle(SelectedCalleagueTabLayout.createArguments(reviewId, false, contactSelectParams)).mode(1)
        fragmentStackManager.startFragment(intent)
    }

    override fun getPageName(): String = ApprovalAtSelectActivity::class.java.simpleName

    override fun showSearchTab(type: ContactType) {
        // The search tab is added over the content view with slide and hold animations and goes on
        // the back stack, so Back removes it again.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.anim_activity_hold, R.anim.anim_activity_hold, R.anim.slide_bottom_out)
                .add(android.R.id.content, ContactSearchTabFragment.newInstance(
                        ContactSearchParams.buildByType(type).setSelectable(true).setReviewId(reviewId)
                                .setSearchHintText(getString(R.string.search_behavior_review_memeber)),
                        contactSelectParams))
                .addToBackStack(null).commit()
    }
}
