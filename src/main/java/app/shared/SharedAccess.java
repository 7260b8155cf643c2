/*
 * Forwards static callers to the single SharedStore that SharedHolder creates.
 */
package app.shared;

public final class SharedAccess {
  public static final SharedStore getInstance() {
    return SharedHolder.getInstance();
  }
}
