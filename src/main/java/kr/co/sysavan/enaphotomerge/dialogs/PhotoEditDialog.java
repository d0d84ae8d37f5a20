/*
 * Shows a photo edit overlay that hosts one PhotoEditImageLayout for a chosen photo slot. show()
 * inflates its own layout into the shared root instead of the base frame. setPhotoImageLayout
 * needs the mVwInflated set by show() to place the editor, and it swaps out any previous editor.
 * The editor is sized to the slot's aspect ratio within a square derived from the shorter screen
 * side, and its photo is refreshed on a later turn of the message loop.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.PhotoEditImageLayout;
import kr.co.sysavan.enaphotomerge.PhotoImageLayout;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;

public class PhotoEditDialog extends SubMenuDialog {
    RectF mRectOrigin = null;
    /**
     * Current editor view. Each new slot replaces it, and the old one's bitmap is released first.
     */
    PhotoEditImageLayout mPEIL = null;

    public PhotoEditDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        super(c, rl, mv);
    }

    @Override
    public void setTitle(TextView tvTitle) {
    }

    @Override
    public void inflateSub(RelativeLayout rlParent) {
    }

    @Override
    public void show() {
        View vRoot = View.inflate(mContext, R.layout.dlg_photoedit, null);
        vRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, just for disabling background click
            }
        });
        mVwInflated = vRoot;
        mRLRoot.addView(vRoot);

        final View btClose = vRoot.findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setPhotoImageLayout(PhotoImageLayout pil) {
        RelativeLayout rlRoot = (RelativeLayout) mVwInflated.findViewById(R.id.rl_photo);
        // Releasing first means the old editor's bitmap is freed before its view is detached.
        if (mPEIL != null) {
            mPEIL.releaseBitmap();
            rlRoot.removeAllViews();
        }

        mPEIL = new PhotoEditImageLayout(mParentActivity, pil.getIndex());
        rlRoot.addView(mPEIL);

        float margin = 20f;
        float width = pil.getWidth();
        float height = pil.getHeight();

        // Scales the longer side to 100 and keeps the ratio. A 300x200 slot becomes 100 x 66.67, a
        // 200x300 slot becomes 66.67 x 100, and a square one takes the else branch as 100 x 100.
        if (width > height) {
            height =  height/width * 100f;
            width = 100f;
        } else {
            width = width/height * 100f;
            height = 100f;
        }

        DisplayMetrics dm = Utils.getDisplayMetrics();
        // The shorter screen side, less the 20dp margin, gives a w-by-w box. Passing w/100 as both
        // factors keeps the 100-unit rect's ratio.
        float w = Math.min(dm.widthPixels, dm.heightPixels);

        float marginPx = Utils.DPtoPx(margin);
        w -= marginPx;
        float h = w;
        RectF r = new RectF(0, 0, width, height);
        RectF newR = Utils.scaleRects(r, w/ 100f, h/100f);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(mPEIL.getLayoutParams());
        marginParams.width = (int) newR.width();
        marginParams.height = (int) newR.height();
        // Width and height of the scaled rect are truncated to ints for the layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        mPEIL.setLayoutParams(layoutParams);

        // A Handler built with no arguments posts to this thread's looper, so refreshPhoto runs
        // after this method returns, once the new size has been set.
        Handler han = new Handler();
        han.post(new Runnable() {
            @Override
            public void run() {
                mPEIL.refreshPhoto();
            }
        });
    }

}
