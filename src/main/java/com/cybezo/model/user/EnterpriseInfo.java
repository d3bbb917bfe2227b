/*
 * Holds the enterprise settings as plain serializable fields, several with getters, and FuncType
 * to test the plan's type string.
 */
package com.cybezo.model.user;

import com.cybezo.model.department.Department;

import java.io.Serializable;

/**
 * The enterprise of the signed-in user with the features its plan turns on.
 */
public class EnterpriseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared against FuncType names through FuncType.isType, e.g. isType(plan_functional_type,
     * FuncType.pro).
     */
    public String plan_functional_type;
    public int default_expiring_interval_days;
    public int space_department_status;
    public String language_type;
    /**
     * The flags from here to is_contact_mark_enable have no getters and are read as public fields.
     */
    public boolean is_print_enable;
    public boolean is_doc_scan_enable;
    public boolean is_pwd_lock_enable;
    public boolean is_review_enabled;
    public boolean is_contact_mark_enable;
    public boolean is_audio_enabled;
    public boolean is_video_enabled;
    public boolean is_yiqixie_enabled;
    public boolean is_file_collection_enable;
    public boolean is_colleague_hidden_in_app;
    public boolean department_visible;
    public Department root_department;

    public int getSpace_department_status() {
        return space_department_status;
    }

    public String getLanguage_type() {
        return language_type;
    }

    public boolean is_audio_enabled() {
        return is_audio_enabled;
    }

    public boolean is_video_enabled() {
        return is_video_enabled;
    }

    public boolean is_yiqixie_enabled() {
        return is_yiqixie_enabled;
    }

    public boolean is_file_collection_enable() {
        return is_file_collection_enable;
    }

    public boolean is_colleague_hidden_in_app() {
        return is_colleague_hidden_in_app;
    }

    public boolean isDepartment_visible() {
        return department_visible;
    }

    public Department getRoot_department() {
        return root_department;
    }

    /**
     * Functional types of an enterprise plan.
     */
    public enum FuncType {
        pro;

        /**
         * The match is exact and case-sensitive on the constant's name: "pro" matches pro, "Pro"
         * does not, and a null value gives false because equals is called on the name.
         */
        public static boolean isType(String value, FuncType type) {
            return type.name().equals(value);
        }
    }
}
