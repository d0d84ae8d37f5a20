/*
 * Base for the panels that overlay the main activity's root layout. show() inflates a common frame
 * with a title and close button into that root, then calls the subclass's setTitle and inflateSub
 * in that order to fill it. hide() removes the inflated view and clears the static
 * currSelectedDlg. The frame's close button will not close the panel until a layout has been
 * chosen. Subclasses that override show() to skip the frame must set mVwInflated so hide() can
 * remove their view.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.sysavan.enaphotomerge.OptionManager;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;

public abstract class SubMenuDialog {
    /**
     * Shared across all panels; hide() resets it to null.
     */
    public static SubMenuDialog currSelectedDlg = null;
    Context mContext = null;
    RelativeLayout mRLRoot = null;
    PhotoMergeActivity mParentActivity = null;
    /**
     * View currently attached to mRLRoot. It is null when nothing is shown, so a second hide()
     * skips the removal step.
     */
    View mVwInflated = null;
    /**
     * Identifier assigned by the caller; defaults to 0.
     */
    int mId = 0;

    public SubMenuDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        mContext = c;
        mRLRoot = rl;
        mParentActivity = mv;
    }

    public void hide() {
        if (mVwInflated != null) {
            mRLRoot.removeView(mVwInflated);
            mVwInflated = null;
        }
        currSelectedDlg = null;
    }

    public int getSubMenuId() {
        return mId;
    }

    public void setSubMenuId(int id) {
        mId = id;
    }

    public void show() {
        View vRoot = View.inflate(mContext, R.layout.dlg_submenu, null);
        mRLRoot.addView(vRoot);
        mVwInflated = vRoot;

        mVwInflated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, just for disabling background click
            }
        });

        Button btClose = (Button) vRoot.findViewById(R.id.bt_close);

        btClose.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // Until a layout is selected, close only shows a toast.
                                           // After that it hides the panel and resets the
                                           // activity's buttons.
                                           if (!OptionManager.LayoutSelected) {
                                               Utils.Toast(R.string.prefer_select_layout);
                                           } else {
                                               hide();
                                               mParentActivity.resetBtn();
                                           }
                                       }
                                   }
        );

        TextView tvTitle = (TextView) vRoot.findViewById(R.id.tv_title);
        // Subclass hooks run last, after the frame is attached and its click handlers are wired.
        setTitle(tvTitle);
        RelativeLayout rlInflate = (RelativeLayout) vRoot.findViewById(R.id.rl_inflate);
        inflateSub(rlInflate);
    }

    /**
     * True when the panel handled back itself; GalleryDialog steps back to its folders.
     */
    public boolean processBack() {
        return false;
    }

    public abstract void setTitle(TextView tvTitle);

    public abstract void inflateSub(RelativeLayout rlParent);
}
