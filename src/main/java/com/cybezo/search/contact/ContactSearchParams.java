package com.cybezo.search.contact;

import java.io.Serializable;

/**
 * What a people search looks for and where: colleagues, departments or groups of the enterprise,
 * or the colleagues of a file (fileId), a department, a folder, a group or a review (reviewId); whether a result is
 * picked (selectable) or opened.
 */
public class ContactSearchParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public ContactType contactType = ContactType.colleague;
    public boolean selectable;
    public long fileId = -1L;
    public long departmentId = -1L;
    public long folderId = -1L;
    public long groupId = -1L;
    public long reviewId = -1L;
    public String searchHintText;

    public static ContactSearchParams buildByType(ContactType contactType) {
        ContactSearchParams params = new ContactSearchParams();
        params.contactType = contactType == null ? ContactType.colleague : contactType;
        return params;
    }

    public ContactSearchParams setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public ContactSearchParams setFileId(long fileId) {
        this.fileId = fileId;
        return this;
    }

    public ContactSearchParams setReviewId(long reviewId) {
        this.reviewId = reviewId;
        return this;
    }

    public ContactSearchParams setSearchHintText(String searchHintText) {
        this.searchHintText = searchHintText;
        return this;
    }
}
