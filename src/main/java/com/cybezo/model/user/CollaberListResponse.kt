/*
 * Response holding a role plus accepted and unaccepted collaborator lists, with lookups that find
 * the entry for the current user or for a given user.
 */
package com.cybezo.model.user

import com.cybezo.model.DataTypes.SimpleResponse

open class CollaberListResponse : SimpleResponse() {
    open var final_role: String? = null
    open var accepted_collabs: List<Collaber>? = null
    open var unaccepted_collabs: List<Collaber>? = null

    /**
     * A personal entry flagged current_user is returned at once; a flagged group or department
     * entry is kept as a fallback (the last one seen) and returned only if no personal entry is
     * flagged.
     */
    private fun findSelfInCollabers(collabers: List<Collaber>?): Collaber? {
        if (collabers == null) return null
        var selfDept: Collaber? = null
        for (collaber in collabers) {
            if (collaber.isGroup || collaber.isDepartment) {
                if (collaber.current_user) selfDept = collaber
            } else {
                if (collaber.current_user) return collaber
            }
        }
        return selfDept
    }

    fun findMatchCollaber(collabers: List<Collaber>?, user: User): Collaber? {
        if (collabers == null) return null
        for (collaber in collabers) {
            // For a group user the id is compared with the entry's group or department id;
            // otherwise with the entry's user id, and entries without a user never match.
            val equals = if (user.is_group) {
                if (collaber.isGroup) collaber.group.id == user.id
                else if (collaber.isDepartment) collaber.department.id == user.id
                else false
            } else collaber.user != null && collaber.user.id == user.id

            if (equals) return collaber
        }
        return null
    }

    fun findSelf(): Collaber? {
        // The accepted list is searched first; the unaccepted list is searched only when that
        // finds nothing.
        return findSelfInCollabers(accepted_collabs) ?: findSelfInCollabers(unaccepted_collabs)
    }
}
