package kr.co.sysavan.enaphotomerge_googlemarket;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
