/*
 * A mutable slot for a TextProcessor that stays null until one is assigned.
 */
package plugins;

import processtext.TextProcessor;

/** Holds the flutter/processtext processor. */
public class LifecycleOwnerHolder {
    public TextProcessor processor;
}
