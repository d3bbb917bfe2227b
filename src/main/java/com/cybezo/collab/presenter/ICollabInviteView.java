package com.cybezo.collab.presenter;

/**
 * The shown tab of the outside invite (phone or email): sends the invite its fields hold, and
 * closes the page.
 */
public interface ICollabInviteView {
    void sendInvite();

    void closeView();
}
