package org.torraro.interfaces.oauth.exception;

/**
 * Stand-in for the framework's error of building or authorising a third-party request.
 */
public class InterfaceOauthException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InterfaceOauthException(String message) {
        super(message);
    }

    public InterfaceOauthException(String message, Throwable cause) {
        super(message, cause);
    }
}
