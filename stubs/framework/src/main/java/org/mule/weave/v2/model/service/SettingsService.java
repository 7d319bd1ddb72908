package org.mule.weave.v2.model.service;

/**
 * Stand-in for the DataWeave settings service handed to the engine; the stand-in engine has no settings.
 */
public interface SettingsService {
}
