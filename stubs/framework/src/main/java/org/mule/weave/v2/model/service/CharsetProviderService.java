package org.mule.weave.v2.model.service;

/**
 * Stand-in for the DataWeave charset service handed to the engine; the stand-in engine reads and writes text only.
 */
public interface CharsetProviderService {
}
