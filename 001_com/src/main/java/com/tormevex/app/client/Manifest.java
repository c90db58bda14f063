/*
 * Holds permission name constants: package-scoped ones for push delivery and one platform network
 * permission.
 */
package com.tormevex.app.client;

public final class Manifest {
  /**
   * Each value is the full permission string that a permission check compares against.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.tormevex.app.client.permission.C2D_MESSAGE";
    public static final String CHANGE_NETWORK_STATE="android.permission.CHANGE_NETWORK_STATE";
    public static final String MESSAGE="com.tormevex.app.client.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.tormevex.app.client.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.tormevex.app.client.permission.PROCESS_PUSH_MSG";
  }
}
