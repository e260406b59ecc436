/*
 * Declares a final class with no members, so it holds no state and no behavior.
 */
package com.dalnoren.player.app;

public final class AppUtils {
}
