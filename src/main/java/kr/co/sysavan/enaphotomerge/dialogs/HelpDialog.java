/*
 * Shows the help panel, a full overlay with a close button, a store banner and a numbered FAQ
 * list. show() does not use the base frame: it inflates its own layout into the shared root and
 * records it in mVwInflated so the inherited hide() can remove it. It then fills the FAQ list
 * through loadFAQ. The banner opens a yes/no prompt whose yes branch launches the full-version
 * intent, and the banner is hidden when Constants.fullVer is set.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.Constants;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;
import kr.co.sysavan.ssutils.SSUtils;

public class HelpDialog extends SubMenuDialog {

    /**
     * Plain title/description pair for one FAQ entry, filled from string resources.
     */
    class FAQ {
        public String title;
        public String desc;

        FAQ(String t, String d) {
            title = t;
            desc = d;
        }
    }

    public HelpDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        super(c, rl, mv);

    }

    /**
     * Left empty because this dialog's own show() never inflates the base frame that would call
     * it.
     */
    @Override
    public void setTitle(TextView tvTitle) {
    }

    /**
     * Also unused by this dialog's show(), so nothing is inflated here.
     */
    @Override
    public void inflateSub(RelativeLayout rlParent) {

    }

    /**
     * Rebuilds the list from scratch, removing existing children first so repeated calls do not
     * duplicate rows. A null parent makes the call do nothing.
     */
    public void loadFAQ(LinearLayout llParent) {
        if(llParent != null) {
            llParent.removeAllViews();

            ArrayList<FAQ> faqs = new ArrayList<FAQ>();

            if (faqs.size() == 0) {
                faqs.add(new FAQ(SSUtils.getString(R.string.faq_title_1)
                        , SSUtils.getString(R.string.faq_desc_1)));
                faqs.add(new FAQ(SSUtils.getString(R.string.faq_title_2)
                        , SSUtils.getString(R.string.faq_desc_2)));
                faqs.add(new FAQ(SSUtils.getString(R.string.faq_title_3)
                        , SSUtils.getString(R.string.faq_desc_3)));
            }

            // Numbering starts at 1 and is prefixed to each row, so the three entries read "1. ",
            // "2. " and "3. ".
            int i=1;
            for(FAQ f : faqs) {
                View v = View.inflate(mContext, R.layout.dlg_help_faq_item, null);
                ((TextView)v.findViewById(R.id.tv_number)).setText(String.format("%d. ", i++));
                ((TextView)v.findViewById(R.id.tv_title)).setText(f.title);
                ((TextView)v.findViewById(R.id.tv_text)).setText(f.desc);
                llParent.addView(v);
            }
        }
    }

    @Override
    public void show() {
        View vRoot = View.inflate(mContext, R.layout.dlg_help, null);
        vRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing, just for disabling background click
            }
        });
        // Stored before the view is added so the inherited hide() can find and remove it.
        mVwInflated = vRoot;
        mRLRoot.addView(vRoot);


        final View btClose = vRoot.findViewById(R.id.bt_close);

        // Closes directly, without the layout-selected check that the base frame's close button
        // applies.
        btClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });

        final View btBuy = vRoot.findViewById(R.id.rl_banner);
        // banner
        btBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(mParentActivity);
                dlg.setTitle(R.string.msg_title);
                dlg.setMessage(R.string.buy_app_on_help);
                dlg.setNegativeButton(R.string.no, null);
                dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no intent holder the yes button just dismisses. If no app can
                        // handle the intent, ActivityNotFoundException is caught and turned into a
                        // toast.
                        if (Constants.GotoFullVerIntentForThis != null) {
                            try {
                                final Intent intent = Constants.GotoFullVerIntentForThis.getIntent();
                                if(intent != null) {
                                    mParentActivity.startActivity(intent);
                                }
                            } catch (ActivityNotFoundException e) {
                                Utils.Toast(R.string.cant_go_store);
                            }
                        }

                    }
                });
                dlg.show();
            }
        });

        // Runs after the listener is set, so in the full version the banner still exists but is
        // gone from view and cannot be tapped.
        if (Constants.fullVer) {
            btBuy.setVisibility(View.GONE);
        }

        LinearLayout llParent = (LinearLayout)vRoot.findViewById(R.id.ll_faq);
        loadFAQ(llParent);

    }

}
