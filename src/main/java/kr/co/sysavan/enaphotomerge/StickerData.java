/*
 * Carries one public path string and has no behavior of its own.
 */
package kr.co.sysavan.enaphotomerge;

public class StickerData {
	public String path;
}
