/*
 * Declares a final class with no members.
 */
package com.renneria.wallpaper.fancylivewall;

public final class Defaults {
}
