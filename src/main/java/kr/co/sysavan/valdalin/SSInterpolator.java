/*
 * Two cubic easing curves for Android animations, each mapping 0 to 0 and 1 to 1: the first rises
 * fast and levels off, the second starts slowly and speeds up.
 */
package kr.co.sysavan.valdalin;

import android.view.animation.Interpolator;

public class SSInterpolator {
	
	public static class SSInterpolator_Power3_Acc implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			return (input-1)*(input-1)*(input-1)+1;
		}
	}
	
	public static class SSInterpolator_Power3_DeAcc implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			return (input*input*input);
		}
	}	
	
}
