/*
 * Maps a fixed list of app package names to integer priorities and looks up the priority for a
 * given package. Any package not in the list gets 9999. The static block copies the array into the
 * lookup map once, when the class loads.
 */
package kr.co.sysavan.enaphotomerge;

import java.util.HashMap;

public class KnownPkgInfos {
	public static class PkgInfo {
		/**
		 * 9999 matches the value getPriority returns for unknown packages.
		 */
		public int priority = 9999;
		public String pkgname = null;
		public PkgInfo(String packageName, int p) {
			pkgname= packageName;
			priority=p;
		}
	}
	/**
	 * This value is 10, which falls between the list's entries 1–6 and 11–12.
	 */
	public static final int PRIORITY_MESSENGERS = 10;

	public static PkgInfo[] LIST = {
			new PkgInfo("com.kakao.talk", 1),           // kakaotalk
			new PkgInfo("com.kakao.story", 2),          // kakaostory
			new PkgInfo("jp.naver.line.android", 3),    // line
			new PkgInfo("net.daum.android.air", 4),     // daumtalk
			new PkgInfo("kr.co.tictocplus", 5),         // talktalk
			new PkgInfo("com.tencent.mm", 6),           // wechat
			new PkgInfo("com.facebook.katana", 11),     // facebook
			new PkgInfo("com.twitter.android", 12),      // twitter
	};

	public static HashMap<String, PkgInfo> PkgName2PkgInfo = new HashMap<String, PkgInfo>();
	static {
		for (PkgInfo p:LIST) {
			// If a package name appeared twice, the later entry would overwrite the earlier one in
			// the map.
			PkgName2PkgInfo.put(p.pkgname, p);
		}
	}

	public static int getPriority(String pkgname) {
		PkgInfo o = PkgName2PkgInfo.get(pkgname);
		// This case also covers a null name, because HashMap accepts null keys and returns null
		// for them here.
		if (o == null)
			return 9999;
		return o.priority;
	}

}
