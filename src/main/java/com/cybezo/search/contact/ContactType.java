package com.cybezo.search.contact;

/**
 * What a contact search looks for.
 */
public enum ContactType {
    colleague, department, group
}
