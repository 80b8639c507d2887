/*
 * Declares app-specific permission name strings as constants inside a nested permission class, in
 * the same shape as the platform Manifest.permission, so code can refer to them by name.
 */
package com.syteza.app;

public final class Manifest {
  public static final class permission {
    public static final String app = "getui.permission.GetuiService.com.syteza.app";
    public static final String MIPUSH_RECEIVE = "com.syteza.app.permission.MIPUSH_RECEIVE";
    public static final String C2D_MESSAGE = "com.syteza.app.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.syteza.app.push.permission.MESSAGE";
    public static final String PROCESS_PUSH_MSG = "com.syteza.app.permission.PROCESS_PUSH_MSG";
  }
}
