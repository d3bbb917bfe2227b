package com.cybezo.department.space;

import adapterdelegates.ItemClickListener;

import android.content.Intent;
import android.view.View;

import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.model.user.Contact;

/**
 * A member's row opens the contact's detail page.
 */
class DepartmentSpaceMemberListFragment$3 implements ItemClickListener<Contact> {
    final DepartmentSpaceMemberListFragment fragment;

    DepartmentSpaceMemberListFragment$3(DepartmentSpaceMemberListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, Contact contact, int position) {
        Intent intent = new Intent(fragment.getActivity(), ContactDetailActivity.class);
        intent.putExtra("user", contact);
        fragment.startActivity(intent);
    }
}
