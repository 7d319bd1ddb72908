package org.torraro.boot.imported.domain.entity;

import io.pelnetro.core.oauth.CustomUserDetails;

/**
 * Stand-in for the import framework's context of one import: the user who started it.
 */
public class ImportContext {

    private CustomUserDetails userDetails;

    public CustomUserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(CustomUserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
