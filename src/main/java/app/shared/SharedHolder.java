/*
 * Holds one DefaultStore, built once at class initialization, and returns that same instance to
 * every caller.
 */
package app.shared;

import base.Components;

public final class SharedHolder {
  /**
   * The constructor receives the results of five Components.create() calls.
   */
  private static final SharedStore instance = new DefaultStore(Components.create(), Components.create(), Components.create(), Components.create(), Components.create());

  public static final SharedStore getInstance() {
    return instance;
  }
}
