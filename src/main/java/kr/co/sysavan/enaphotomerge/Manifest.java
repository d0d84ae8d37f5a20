/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package kr.co.sysavan.enaphotomerge;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "kr.co.sysavan.enaphotomerge.permission.C2D_MESSAGE";
  }
}
