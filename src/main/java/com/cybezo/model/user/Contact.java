/*
 * Holds a colleague's contact fields behind plain getters, and tells whether the inherited login
 * looks like an email address or a phone number.
 */
package com.cybezo.model.user;

import com.zenverel.annotation.Entity;
import com.cybezo.model.department.Department;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A colleague as the contact lists give it.
 */
@Entity
public class Contact extends User {
    private static final long serialVersionUID = 1L;
    /**
     * An optional plus, one digit, then any digits, spaces or hyphens: "+1 555-0100" fits, "555a"
     * does not.
     */
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9][0-9 -]*");

    public String email;
    public String phone;
    public String full_name_pinyin;
    public boolean is_active;
    public boolean is_phone_public;
    public long enterprise_id;
    public List<Department> departments;

    public long getItemId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFull_name_pinyin() {
        return full_name_pinyin;
    }

    public String getPhone() {
        return phone;
    }

    public boolean is_active() {
        return is_active;
    }

    public boolean is_phone_public() {
        return is_phone_public;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public List<Department> getDepartments() {
        return departments;
    }

    /**
     * The login name is an email address.
     */
    public boolean isLoginByEmail() {
        // Any login containing @ counts, with no further check, so "a@" returns true; a null login
        // gives false.
        return login != null && login.contains("@");
    }

    /**
     * The login name is a phone number.
     */
    public boolean isLoginByPhone() {
        // matches needs the whole login to fit PHONE, so digits followed by letters give false, as
        // does a null login.
        return login != null && PHONE.matcher(login).matches();
    }
}
