package com.cybezo.contacts.addcontact;

import java.io.Serializable;

/**
 * Passed as the "contact_select_params" extra. Subclasses may change departmentVisible and
 * fromCollab after it arrives.
 */
public class ContactSelectParams implements Serializable {
    /**
     * A fixed UID keeps the serialized form readable across builds.
     */
    private static final long serialVersionUID = 254289368808029488L;
    /**
     * whether multiple items (departments, groups, contacts) may be selected
     */
    public boolean allowMultiple = true;
    /**
     * whether hide current user item.
     */
    public boolean filterMe = true;

    /**
     * the select upper limit
     */
    public int upperLimit = Integer.MAX_VALUE;


    /**
     * whether inactive users are hidden
     */
    public boolean filterInactive = false;

    /**
     * whether only contacts are counted, without departments and groups
     */
    public boolean onlyColleague;


    /**
     * whether select department
     */
    public boolean departmentVisible = false;

    /**
     * whether users, and groups, may be selected
     */
    public boolean usersVisible = true;
    public boolean groupsVisible = true;

    /**
     * Set to true by the collaborator selection page before it builds its tab arguments.
     */
    public boolean fromCollab = false;


    public static ContactSelectParams$Builder builder() {
        return new ContactSelectParams$Builder();
    }
}
