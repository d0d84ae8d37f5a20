package standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared by the ad SDK stand-ins in stubs/ (ad services are not rebuilt): how a stand-in network
 * answers. It answers later on the main looper, fills when the id or app code is non-empty, shows
 * a banner as a plain "AD" view and an interstitial as a full-screen dialog with a close button.
 */
public final class StandInAds {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void answer(Runnable r) {
		MAIN.post(r);
	}

	public static boolean fills(String id) {
		return id != null && id.trim().length() > 0;
	}

	public static TextView banner(Context c) {
		TextView tv = new TextView(c);
		tv.setText("AD");
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(0xFFFFEB3B);
		tv.setTextColor(Color.BLACK);
		tv.setMinHeight(100);
		tv.setMinWidth(c.getResources().getDisplayMetrics().widthPixels);
		return tv;
	}

	/** onClosed runs once the dialog is dismissed, by its button or by back. */
	public static Dialog showFullScreen(Context c, final Runnable onClosed) {
		final Dialog d = new Dialog(c, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout l = new LinearLayout(c);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		TextView tv = banner(c);
		l.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button close = new Button(c);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		l.addView(close);
		d.setContentView(l);
		d.setOnDismissListener(x -> onClosed.run());
		d.show();
		return d;
	}
}
