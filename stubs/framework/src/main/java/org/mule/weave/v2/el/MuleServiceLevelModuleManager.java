package org.mule.weave.v2.el;

/**
 * Stand-in for the DataWeave module manager handed to {@link WeaveExpressionLanguage}; the stand-in engine loads no
 * modules, so it holds nothing.
 */
public class MuleServiceLevelModuleManager {
}
