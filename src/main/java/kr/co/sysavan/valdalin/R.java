package kr.co.sysavan.valdalin;

public final class R {
    public static final class attr {
        public static final int progressDrawable_el=0x7f010024;
        public static final int progressDrawable_em=0x7f010025;
        public static final int progressDrawable_er=0x7f010026;
        public static final int progressDrawable_fl=0x7f010027;
        public static final int progressDrawable_fm=0x7f010028;
        public static final int progressDrawable_fr=0x7f010029;
        /**  원본이미지에 tint 색상을 입혓을때의 각 상태에 대한 색상 정의.
 Value는 Color Resource Id (0이면 필터 제거).
         */
        public static final int tintDisabled=0x7f010022;
        public static final int tintNormal=0x7f010020;
        public static final int tintSelected=0x7f010023;
        public static final int tintTouch=0x7f010021;
    }
    public static final class styleable {
        /**  SS 기본 UI Control 모음.
         */
        public static final int[] SSImageView={
            0x01010119, 0x0101011d, 0x0101011e, 0x0101011f,
            0x01010120, 0x01010121, 0x01010122, 0x01010123
        };
        public static final int SSImageView_android_adjustViewBounds=2;
        public static final int SSImageView_android_baselineAlignBottom=6;
        public static final int SSImageView_android_cropToPadding=7;
        public static final int SSImageView_android_maxHeight=4;
        public static final int SSImageView_android_maxWidth=3;
        public static final int SSImageView_android_scaleType=1;
        public static final int SSImageView_android_src=0;
        public static final int SSImageView_android_tint=5;
        public static final int[] SSImgProgressBar={
            0x01010136, 0x01010137, 0x7f010024, 0x7f010025,
            0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029
        };
        public static final int SSImgProgressBar_android_max=0;
        public static final int SSImgProgressBar_android_progress=1;
        public static final int SSImgProgressBar_progressDrawable_el=2;
        public static final int SSImgProgressBar_progressDrawable_em=3;
        public static final int SSImgProgressBar_progressDrawable_er=4;
        public static final int SSImgProgressBar_progressDrawable_fl=5;
        public static final int SSImgProgressBar_progressDrawable_fm=6;
        public static final int SSImgProgressBar_progressDrawable_fr=7;
        public static final int[] SSTintState={
            0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
        };
        public static final int SSTintState_tintDisabled=2;
        public static final int SSTintState_tintNormal=0;
        public static final int SSTintState_tintSelected=3;
        public static final int SSTintState_tintTouch=1;
    };
}
