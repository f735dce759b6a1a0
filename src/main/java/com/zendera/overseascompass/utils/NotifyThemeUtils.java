/*
 * Declares an empty utility class with no fields or methods.
 */
package com.zendera.overseascompass.utils;

public class NotifyThemeUtils {
}
