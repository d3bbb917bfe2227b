/*
 * Fluent builder for ContactSelectParams, obtained through ContactSelectParams.builder(). Each
 * setter writes one field of a single params object made in the constructor and returns the
 * builder, and build returns that same object. Fields that are not set keep ContactSelectParams'
 * defaults. Repeated build calls return the same instance, so setter calls after build still
 * change it.
 */
package com.cybezo.contacts.addcontact;

public final class ContactSelectParams$Builder {
    ContactSelectParams params;

    ContactSelectParams$Builder() {
        params = new ContactSelectParams();
    }

    /**
     * A value of zero or below has no effect on the selection manager, since createSelectManager
     * applies only positive limits.
     */
    public ContactSelectParams$Builder setUpperLimit(int upperLimit) {
        params.upperLimit = upperLimit;
        return this;
    }

    public ContactSelectParams$Builder setOnlyColleague(boolean onlyColleague) {
        params.onlyColleague = onlyColleague;
        return this;
    }

    public ContactSelectParams$Builder selectUsers(boolean selectUsers) {
        params.usersVisible = selectUsers;
        return this;
    }

    public ContactSelectParams$Builder selectGroups(boolean selectGroups) {
        params.groupsVisible = selectGroups;
        return this;
    }

    /**
     * The two selector activities overwrite departmentVisible from the current user in
     * showSelectedTab, so the value set here does not reach their pages.
     */
    public ContactSelectParams$Builder selectDepartments(boolean selectDepartments) {
        params.departmentVisible = selectDepartments;
        return this;
    }

    public ContactSelectParams build() {
        return params;
    }

    public ContactSelectParams$Builder setAllowMultiple(boolean allowMultiple) {
        params.allowMultiple = allowMultiple;
        return this;
    }

    public ContactSelectParams$Builder setFilterMe(boolean filter) {
        params.filterMe = filter;
        return this;
    }

    public ContactSelectParams$Builder setFilterInactive(boolean filterInactive) {
        params.filterInactive = filterInactive;
        return this;
    }
}
