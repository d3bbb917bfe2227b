package com.cybezo.register;

/**
 * The page hosting the invite link: whether the invite may be skipped, skipping it, and the link
 * having been revoked.
 */
public interface UserInviteInterface {
    boolean isSkippable();

    void skipInvite();

    void onInviteLinkDeleted();
}
