package org.torraro.core.util;

import org.springframework.http.ResponseEntity;

/**
 * Stand-in for the framework's answer builder.
 */
public final class Results {

    private Results() {
    }

    public static <T> ResponseEntity<T> success() {
        return ResponseEntity.ok().build();
    }

    public static <T> ResponseEntity<T> success(T body) {
        return ResponseEntity.ok(body);
    }
}
