package org.mule.weave.v2.parser.phase;

/**
 * Stand-in for the DataWeave parser settings handed to the engine; the stand-in engine has no parser settings.
 */
public interface ParsingContextSettings {
}
