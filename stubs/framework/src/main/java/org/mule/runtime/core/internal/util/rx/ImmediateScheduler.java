package org.mule.runtime.core.internal.util.rx;

/**
 * Stand-in for the runtime's scheduler that runs work on the calling thread; the DataWeave stand-in evaluates
 * synchronously, so the shared instance is only handed to it.
 */
public final class ImmediateScheduler {

    public static final ImmediateScheduler IMMEDIATE_SCHEDULER = new ImmediateScheduler();

    private ImmediateScheduler() {
    }
}
