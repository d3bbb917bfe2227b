/*
 * Adds account fields to Contact and exposes most through read-only getters; nothing in the class
 * sets them.
 */
package com.cybezo.model.user;

/**
 * A contact with the account details the server gives for the signed-in user.
 */
public class ContactDetail extends Contact {
    private static final long serialVersionUID = 1L;

    /**
     * user_group has no getter here, so only code in this package or in subclasses can read it.
     */
    protected String user_group;
    public String company_name;
    protected boolean personal_user;
    protected boolean is_demo_user;
    protected long space_used;
    protected long space_total;
    protected int trash_period;

    public boolean isPersonal_user() {
        return personal_user;
    }

    public boolean is_demo_user() {
        return is_demo_user;
    }

    public String getCompany_name() {
        return company_name;
    }

    public long getSpace_used() {
        return space_used;
    }

    public long getSpace_total() {
        return space_total;
    }

    public int getTrash_period() {
        return trash_period;
    }
}
