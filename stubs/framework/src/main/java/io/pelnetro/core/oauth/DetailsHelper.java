package io.pelnetro.core.oauth;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Stand-in for the framework's access to the signed-in user: the principal of Spring Security's current
 * authentication when it is a {@link CustomUserDetails}, else null.
 */
public final class DetailsHelper {

    private DetailsHelper() {
    }

    public static CustomUserDetails getUserDetails() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication != null && authentication.getPrincipal() instanceof CustomUserDetails) {
            return (CustomUserDetails) authentication.getPrincipal();
        }
        return null;
    }
}
