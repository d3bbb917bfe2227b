package com.cybezo.model;

import java.util.List;

/**
 * Answer of /collab/invite_external_user, listing the invited accounts by outcome.
 */
public class ExternalCollaberInviteResponse extends DataTypes.SimpleResponse {
    public List<String> identifiers_invalid;
    /**
     * Accounts that already collaborate on the folder.
     */
    public List<String> identifiers_existed;
    /**
     * Accounts that belong to the inviter's own enterprise.
     */
    public List<String> identifiers_internal;

    public boolean hasExist() {
        return identifiers_existed != null && !identifiers_existed.isEmpty();
    }

    public boolean isInsideCollaber(String account) {
        return identifiers_internal != null && identifiers_internal.contains(account);
    }
}
