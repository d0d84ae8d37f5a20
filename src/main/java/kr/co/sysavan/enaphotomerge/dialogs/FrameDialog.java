/*
 * Builds the frame sub-menu from the dlg_frame layout and keeps its controls in step with the
 * stored layout options: a color seek bar, a border width seek bar and a radio group of seven
 * aspect ratios. inflateSub finds the views, sets the labels and loads the saved values into the
 * controls. Only then does it register listeners, so restoring values writes nothing back. Each
 * later change is saved through updateOption, and the parent activity is told to redraw the merge
 * view's border or ratio.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.OptionManager;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;

/**
 * 			Frame Dialog
 * 			- Color
 * 			- BorderWidth
 * 			- Ratio
 */
public class FrameDialog extends SubMenuDialog {
	public FrameDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
		super(c, rl, mv);
	}

	@Override
	public void setTitle(TextView tvTitle) {
		tvTitle.setText(R.string.frame_title);
	}

	/**
	 * Bit flags for updateOption that can be ORed together, e.g. UOPColor | UOPRatio = 0x9 saves
	 * both the color and the ratio in one call.
	 */
	final int UOPColor = 0x1;
	final int UOPBorderWidth = 0x2;
	final int UOPRatio = 0x8;

	SeekBar sbColor, sbBorderWidth;
	RadioGroup rgRatio;
	
	/**
	 * Ratio buttons by index 0..6 are 1:1, 3:4, 2:3, 9:16, 4:3, 3:2 and 16:9; getRatioBtnId, the
	 * switch in updateOption and the lookups in inflateSub must all keep this same order.
	 */
	View[] vwRBRatio = new View[7];
	/**
	 * Maps the stored X:Y pair to a button id, e.g. 9:16 gives index 3 and the id of
	 * rb_ratio9to16. A pair not in the list, such as 5:4, leaves index 0, so the 1:1 button is
	 * chosen.
	 */
	private int getRatioBtnId() {
		int x = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioX, OptionManager.LayoutRatioXDefault);
		int y = OptionManager.inst().getPrefInt(OptionManager.LayoutRatioY, OptionManager.LayoutRatioYDefault);
		int idx = 0;
		if (x == 1 && y == 1)
			idx = 0;
		else if (x == 3 && y == 4)
			idx = 1;
		else if (x == 2 && y == 3)
			idx = 2;
		else if (x == 9 && y == 16)
			idx = 3;
		else if (x == 4 && y == 3)
			idx = 4;
		else if (x == 3 && y == 2)
			idx = 5;
		else if (x == 16 && y == 9)
			idx = 6;
		return vwRBRatio[idx].getId();
	}
	
	/**
	 * Only reads preferences into the controls; inflateSub calls it before setBtnListener, so none
	 * of these changes reach updateOption there.
	 */
	public void loadSetting() {
		sbColor.setProgress(OptionManager.inst().getPrefInt(OptionManager.LayoutColor, OptionManager.LayoutColorDefault));
		sbBorderWidth.setProgress(OptionManager.inst().getPrefInt(OptionManager.LayoutBorderWidth, OptionManager.LayoutBorderWidthDefault));
		rgRatio.check(getRatioBtnId());
	}
	
	public void updateOption(int flag) {
		if ((flag & UOPColor) == UOPColor) {
			OptionManager.inst().setPrefInt(OptionManager.LayoutColor, sbColor.getProgress());
		}
		if ((flag & UOPBorderWidth) == UOPBorderWidth) {
			OptionManager.inst().setPrefInt(OptionManager.LayoutBorderWidth, sbBorderWidth.getProgress());
		}
		if ((flag & UOPRatio) == UOPRatio) {
			// If nothing is checked, the id matches no button and no ratio is written.
			int checkId = rgRatio.getCheckedRadioButtonId();
			for (int i = 0; i < vwRBRatio.length; i++) {
				if (vwRBRatio[i].getId() == checkId) {
					switch (i) {
					case 0:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 1);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 1);
						break;
					case 1:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 3);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 4);
						break;
					case 2:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 2);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 3);
						break;
					case 3:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 9);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 16);
						break;
					case 4:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 4);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 3);
						break;
					case 5:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 3);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 2);
						break;
					case 6:
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioX, 16);
						OptionManager.inst().setPrefInt(OptionManager.LayoutRatioY, 9);
						break;
					}
					// Stops at the matching button; ratio is the last flag tested, so no other
					// update is skipped.
					return;
				}
			}
		}
	}

	public void setBtnListener() {
		sbColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for every progress change once registered, whether from the user or from
				// code, so the preference is written and the border redrawn at each step of a
				// drag.
				updateOption(UOPColor);
				mParentActivity.setMergeViewBorder();
			}
		});
		sbBorderWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateOption(UOPBorderWidth);
				mParentActivity.setMergeViewBorder();
			}
		});
		rgRatio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves first, so the stored ratio is already updated when setMergeViewRatio runs.
				updateOption(UOPRatio);
				mParentActivity.setMergeViewRatio();
			}
		});
	}

	private void setText(View root) {
		TextView tvColor = (TextView) root.findViewById(R.id.tv_color);
		tvColor.setText(R.string.frame_color);
		TextView tvBorderWidth = (TextView) root.findViewById(R.id.tv_borderwidth);
		tvBorderWidth.setText(R.string.frame_borderwidth);
		TextView tvRatio = (TextView) root.findViewById(R.id.tv_ratio);
		tvRatio.setText(R.string.frame_ratio);
	}

	@Override
	public void inflateSub(RelativeLayout rlParent) {
		View vRoot = View.inflate(mContext, R.layout.dlg_frame, null);
		rlParent.addView(vRoot);
		// The merge view shows through, so each change is seen at once.
		mVwInflated.setBackgroundResource(R.color.panel_bg_see_through);
		sbColor = (SeekBar) vRoot.findViewById(R.id.sb_color);
		sbBorderWidth = (SeekBar) vRoot.findViewById(R.id.sb_borderwidth);
		rgRatio = (RadioGroup) vRoot.findViewById(R.id.rg_ratio);
		vwRBRatio[0] = mVwInflated.findViewById(R.id.rb_ratio1to1);
		vwRBRatio[1] = mVwInflated.findViewById(R.id.rb_ratio3to4);
		vwRBRatio[2] = mVwInflated.findViewById(R.id.rb_ratio2to3);
		vwRBRatio[3] = mVwInflated.findViewById(R.id.rb_ratio9to16);
		vwRBRatio[4] = mVwInflated.findViewById(R.id.rb_ratio4to3);
		vwRBRatio[5] = mVwInflated.findViewById(R.id.rb_ratio3to2);
		vwRBRatio[6] = mVwInflated.findViewById(R.id.rb_ratio16to9);

		setText(mVwInflated);
		// loadSetting must come before setBtnListener; the other way round, each restored value
		// would fire a listener, rewrite the same preference and redraw the merge view.
		loadSetting();
		setBtnListener();
	}

}
