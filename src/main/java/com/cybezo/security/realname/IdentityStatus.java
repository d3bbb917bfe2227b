package com.cybezo.security.realname;

/**
 * The states of a real-name verification, as the server names them.
 */
public enum IdentityStatus {
    in_verification,
    success_to_verify
}
