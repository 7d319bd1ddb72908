package org.mule.weave.v2.model.service;

/**
 * Stand-in for the default DataWeave charset service, reached through its shared {@code MODULE$} instance.
 */
public final class DefaultCharsetProviderService$ implements CharsetProviderService {

    public static final DefaultCharsetProviderService$ MODULE$ = new DefaultCharsetProviderService$();

    private DefaultCharsetProviderService$() {
    }
}
