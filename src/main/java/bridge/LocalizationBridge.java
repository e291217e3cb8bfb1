/*
 * provider is a plain public field, null until something assigns it.
 */
package bridge;

/** Holds the flutter/localization provider, a TaggedHandler over LocaleResources. */
public class LocalizationBridge {
    public Object provider;
}
