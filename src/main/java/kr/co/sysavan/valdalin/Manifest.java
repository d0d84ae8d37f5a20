/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package kr.co.sysavan.valdalin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.sysavan.enaphotomerge_googlemarket.permission.C2D_MESSAGE";
    }
}
