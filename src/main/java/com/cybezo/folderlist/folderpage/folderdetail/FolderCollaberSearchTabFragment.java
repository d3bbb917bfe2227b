/*
 * Gives the contact search screen colleague-type parameters with the collaborator hint text, tied
 * to the folder in the ItemInfo argument.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import com.cybezo.model.item.BaseItem;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;
import com.cybezo.xmut.R;

/**
 * Searches the collaborators of the folder in the "ItemInfo" argument.
 */
public class FolderCollaberSearchTabFragment extends ContactSearchTabFragment {

    @Override
    protected ContactSearchParams getSearchParams() {
        ContactSearchParams params = ContactSearchParams.buildByType(ContactType.colleague).setSearchHintText(getString(R.string.search_collab_memeber));
        // The argument must be a BaseItem, or the cast throws; its id becomes the params'
        // folderId.
        params.folderId = ((BaseItem) getArguments().getSerializable("ItemInfo")).id;
        return params;
    }
}
