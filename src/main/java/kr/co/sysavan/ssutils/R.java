package kr.co.sysavan.ssutils;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02004d;
    }
    public static final class layout {
        public static final int main=0x7f030010;
    }
    public static final class string {
        public static final int hello=0x7f060000;
        public static final int ssutils_app_name=0x7f060001;
    }
}
