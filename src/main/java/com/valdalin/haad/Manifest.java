package com.valdalin.haad;

/**
 * Gcm 메시징을 위해 필요한 Manifest.C2D_MESSAGE 문자열 처리
 *
 */
public final class Manifest {
	public static final class permission {
	    /**
	     * Holds the full permission name, including the app's package prefix.
	     */
	    public static final String C2D_MESSAGE="kr.co.sysavan.enaphotomerge_googlemarket.permission.C2D_MESSAGE";
	}
}
