/*
 * Holds a user's account flags, verification timestamps and counters, and answers feature checks
 * from the attached enterprise record. Each check that reads the enterprise is null-guarded:
 * boolean checks give false, the department status gives 0, and the language type and root
 * department give null. The enterprise is read at call time, so `setEnterprise` changes every
 * derived answer at once.
 */
package com.cybezo.model.user;

import com.cybezo.model.department.Department;

public class UserInfo extends ContactDetail {

    @Override
    public boolean equals(Object o) {
        // Equal only when the other object is a `User` with the same `id`. Null, and any object
        // that is not a `User`, gives false.
        return !(o == null || !(o instanceof User)) && ((User) o).id == id;
    }

    /**
     * Package-private, so classes in this package can set it without the setter.
     */
    int colleague_count;
    long email_verified_at;
    protected boolean can_invite;
    protected boolean is_phone_verified;
    protected boolean is_email_verified;
    protected boolean is_private_storage_enabled;
    protected boolean is_account_synchronize_enabled;
    protected boolean is_hybrid_storage_plan;
    /**
     * Kept as the raw string it was given; this class never checks or parses it.
     */
    private String enterprise_admin_user_real_name_identity_status;
    private EnterpriseInfo enterprise;
    boolean is_personal_space_closed;
    long phone_verified_at;


    /**
     * A stored flag set only through its setter. It is separate from the enterprise's root
     * department, so the two can disagree.
     */
    private boolean has_department;
    /**
     * Returns 0 when no enterprise is attached, so callers cannot tell "no enterprise" from a
     * status of 0.
     */
    public int getSpaceDepartmentStatus() {
        return enterprise!=null?enterprise.getSpace_department_status():0;
    }

    private boolean enterprise_is_category1_enterprise;
    private int unread_message_count;
    private boolean is_custom_product;

    protected boolean is_sso_enterprise;

    public boolean is_hybrid_storage_plan() {
        return is_hybrid_storage_plan;
    }

    public void set_hybrid_storage_plan(boolean is_hybrid_storage_plan) {
        this.is_hybrid_storage_plan = is_hybrid_storage_plan;
    }

    public boolean is_custom_product() {
        return is_custom_product;
    }

    public void set_custom_product(boolean is_custom_product) {
        this.is_custom_product = is_custom_product;
    }

    public boolean isEnterprise_is_category1_enterprise() {
        return enterprise_is_category1_enterprise;
    }

    public void setEnterprise_is_category1_enterprise(boolean enterprise_is_category1_enterprise) {
        this.enterprise_is_category1_enterprise = enterprise_is_category1_enterprise;
    }

    public boolean isSupportPrint() {
        // Reads the enterprise field directly, not through a getter.
        return null != enterprise && enterprise.is_print_enable;
    }

    public boolean isSupportDocScan(){
        return null != enterprise && enterprise.is_doc_scan_enable;
    }

    public int getUnread_message_count() {
        return unread_message_count;
    }

    public void setUnread_message_count(final int unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public boolean isAudioPreviewEnable() {
        return enterprise != null && enterprise.is_audio_enabled();
    }

    public boolean isVideoPreviewEnable() {
        return enterprise != null && enterprise.is_video_enabled();
    }

    public boolean isYiQiXieEnable() {
        return null != enterprise && enterprise.is_yiqixie_enabled();
    }

    public boolean isSupportScreenLock() {
        return null != enterprise && enterprise.is_pwd_lock_enable;
    }

    public boolean isCollectionEnable() {
        return null != enterprise && enterprise.is_file_collection_enable();
    }

    public boolean isReviewEnable() {
        return null != enterprise && enterprise.is_review_enabled;
    }

    public boolean isAdmin() {
        // Exact, case-sensitive match written constant-first, so a null `user_group` gives false
        // and does not throw.
        return "admin".equals(user_group);
    }

    public int getColleague_count() {
        return colleague_count;
    }

    public long getEmail_verified_at() {
        return email_verified_at;
    }

    public EnterpriseInfo getEnterprise() {
        return enterprise;
    }

    public String getEnterprise_admin_user_real_name_identity_status() {
        return enterprise_admin_user_real_name_identity_status;
    }

    public String getLanguageType() {
        // Null both when no enterprise is attached and when the enterprise has no language set.
        return null != enterprise ? enterprise.getLanguage_type() : null;
    }

    public long getPhone_verified_at() {
        return phone_verified_at;
    }

  
    public boolean isCan_invite() {
        return can_invite;
    }

    public boolean is_account_synchronize_enabled() {
        return is_account_synchronize_enabled;
    }

    public boolean is_email_verified() {
        return is_email_verified;
    }

    public boolean is_personal_space_closed() {
        return is_personal_space_closed;
    }

    public boolean is_phone_verified() {
        return is_phone_verified;
    }

    public boolean is_private_storage_enabled() {
        return is_private_storage_enabled;
    }

    public void setCan_invite(final boolean can_invite) {
        this.can_invite = can_invite;
    }

    public void setColleague_count(final int colleague_count) {
        this.colleague_count = colleague_count;
    }

    public void setEmail_verified_at(final long email_verified_at) {
        this.email_verified_at = email_verified_at;
    }

    /**
     * Passing null switches every enterprise-based feature check to its disabled or default
     * result.
     */
    public void setEnterprise(final EnterpriseInfo enterprise) {
        this.enterprise = enterprise;
    }

    public void setEnterprise_admin_user_real_name_identity_status(final String enterprise_admin_user_real_name_identity_status) {
        this.enterprise_admin_user_real_name_identity_status = enterprise_admin_user_real_name_identity_status;
    }

    public void setPhone_verified_at(final long phone_verified_at) {
        this.phone_verified_at = phone_verified_at;
    }

    public void set_account_synchronize_enabled(final boolean is_account_synchronize_enabled) {
        this.is_account_synchronize_enabled = is_account_synchronize_enabled;
    }

    public void set_email_verified(final boolean is_email_verified) {
        this.is_email_verified = is_email_verified;
    }

    public void set_personal_space_closed(final boolean is_personal_space_closed) {
        this.is_personal_space_closed = is_personal_space_closed;
    }

    public void set_phone_verified(final boolean is_phone_verified) {
        this.is_phone_verified = is_phone_verified;
    }

    public void set_private_storage_enabled(final boolean is_private_storage_enabled) {
        this.is_private_storage_enabled = is_private_storage_enabled;
    }

    public void set_sso_enterprise(final boolean is_sso_enterprise) {
        this.is_sso_enterprise = is_sso_enterprise;
    }

    public boolean is_sso_enterprise() {
        return is_sso_enterprise;
    }

    public boolean isShowContactStar() {
        return enterprise != null && enterprise.is_contact_mark_enable;
    }


    public boolean isHideContact() {
        // `&&` binds tighter than `||`, so a personal user always hides contacts whatever the
        // enterprise says. Anyone else hides them only when an enterprise is attached and it hides
        // colleagues in the app.
        return isPersonal_user()|| enterprise != null && enterprise.is_colleague_hidden_in_app();
    }

    public Department getRootDepartment() {
        // Null without an enterprise; callers must handle that before walking the department tree.
        return enterprise != null ? enterprise.getRoot_department() : null;
    }

    public boolean isDepartmentVisible() {
        return enterprise != null && enterprise.isDepartment_visible();
    }

    public boolean isHas_department() {
        return has_department;
    }

    public void setHas_department(boolean has_department) {
        this.has_department = has_department;
    }
}
