package org.mule.weave.v2.parser.phase;

/**
 * Stand-in for the default DataWeave parser settings, reached through their shared {@code MODULE$} instance.
 */
public final class DefaultParsingContextSettings$ implements ParsingContextSettings {

    public static final DefaultParsingContextSettings$ MODULE$ = new DefaultParsingContextSettings$();

    private DefaultParsingContextSettings$() {
    }
}
