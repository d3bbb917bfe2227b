/*
 * Shows a list of contacts passed in as a serializable ArrayList under "ContactsList". Tapping a
 * row opens that contact's detail screen. The list is taken from saved state when present,
 * otherwise from the intent. It is written back on save so the same rows reappear after
 * recreation.
 */
package com.cybezo.process.approval

import adapterdelegates.ListDividerItemDecoration
import adapterdelegates.adapter.ListDelegationAdapter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.cybezo.CybezoRedirector
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.contacts.delegate.ContactItemDelegate
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.user.Contact
import com.cybezo.model.user.User
import com.cybezo.xmut.R

class UserListActivity : BaseActionBarActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when neither source holds the "ContactsList" key.
     */
    private var contacts: ArrayList<Contact>? = null
    /**
     * Built at construction, so the adapter exists before onCreate attaches it and adds its
     * delegate.
     */
    private val contactAdapter: ListDelegationAdapter<Contact> = ListDelegationAdapter()

    override fun getPageName(): String {
        return UserListActivity::class.java.simpleName
    }

    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder()
            .setTitle(getString(R.string.Contacts))
            .setBackVisible(true)
            .setOnBackClickListener(View.OnClickListener { onBackPressed() })
        actionLayoutManager!!.setParams(builder.build())
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_list)
        // Saved state takes priority, since it holds the list written in onSaveInstanceState.
        if (savedInstanceState != null) {
            contacts = savedInstanceState.getSerializable("ContactsList") as ArrayList<Contact>?
        } else {
            contacts = intent.getSerializableExtra("ContactsList") as ArrayList<Contact>?
        }
        val contactDelegate = ContactItemDelegate(this, false, false)
        // The clicked item is cast to Contact before it is handed to the redirector.
        contactDelegate.setOnItemClickListener { _, item, _ ->
            CybezoRedirector.openContactDetail(this, item as Contact)
        }
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ListDividerItemDecoration(this))
        recyclerView.adapter = contactAdapter
        // The delegate is added before the items are set.
        contactAdapter.addDelegate(contactDelegate)
        contactAdapter.setItems(contacts)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a non-null list is saved, so a null list stays null after recreation.
        if (contacts != null) {
            outState.putSerializable("ContactsList", contacts!!)
        }
    }
}
