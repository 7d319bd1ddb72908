package org.mule.weave.v2.model.service;

/**
 * Stand-in for the default DataWeave settings service, reached through its shared {@code MODULE$} instance.
 */
public final class DefaultSettingsService$ implements SettingsService {

    public static final DefaultSettingsService$ MODULE$ = new DefaultSettingsService$();

    private DefaultSettingsService$() {
    }
}
