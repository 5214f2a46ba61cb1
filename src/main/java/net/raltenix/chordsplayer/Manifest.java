/*
 * Holds the app's push-message permission name as a compile-time string constant.
 */
package net.raltenix.chordsplayer;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE ="net.raltenix.chordsplayer.permission.C2D_MESSAGE";
  }
}
