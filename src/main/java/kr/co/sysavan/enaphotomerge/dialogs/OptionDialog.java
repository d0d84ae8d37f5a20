/*
 * Shows the options panel inside the shared submenu frame and binds an image-quality seek bar and
 * an in-app-gallery check box to OptionManager preferences. inflateSub adds the layout and looks
 * up both widgets. setBtnListener then loads each stored value into its widget and attaches
 * listeners that write every change straight back, so there is no separate save step.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.OptionManager;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;

public class OptionDialog extends SubMenuDialog {

    SeekBar sbQuality = null;
    CheckBox cbInAppGallery = null;
    ImageView ivQuality = null;
    Bitmap bmPreview = null;

    public OptionDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        super(c, rl, mv);

    }

    @Override
    public void setTitle(TextView tvTitle) {
        tvTitle.setText(R.string.option_title);
    }

    @Override
    public void inflateSub(RelativeLayout rlParent) {
        View vRoot = View.inflate(mContext, R.layout.dlg_option, null);
        rlParent.addView(vRoot);
        // These lookups must happen before setBtnListener, which dereferences both fields.
        sbQuality = (SeekBar)vRoot.findViewById(R.id.sb_quality);
        cbInAppGallery = (CheckBox)vRoot.findViewById(R.id.cb_inappgallery);
        setBtnListener();
    }

    public void setBtnListener() {
        // Progress is set before the listener is attached, so loading the stored value does not
        // write it back.
        int quality = OptionManager.inst().getPrefInt(OptionManager.OptionImageQuality, OptionManager.OptionImageQualityDefault);
        sbQuality.setProgress(quality);
        sbQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Saves on every step of a drag, not only when tracking stops. The value range is
                // whatever the seek bar layout defines.
                OptionManager.inst().setPrefInt(OptionManager.OptionImageQuality, progress);
            }
        });

        boolean bUseInAppGallery = OptionManager.inst().getPrefBoolean(OptionManager.OptionUseInAppGallery, OptionManager.OptionUseInAppGalleryDefault);
        // Same order as the seek bar: the checked state is set first and the listener attached
        // second.
        cbInAppGallery.setChecked(bUseInAppGallery);

        cbInAppGallery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                OptionManager.inst().setPrefBoolean(OptionManager.OptionUseInAppGallery, isChecked);
            }
        });
    }

}
