/*
 * Shows the layout picker. For each template row from PhotoTemplateManager it adds a titled
 * section and lays out that row's templates as PhotoFrameView tiles in a grid four across, each
 * tile square and a quarter of the screen width. Tapping a tile goes through selectLayoutItem,
 * which either prompts for a locked template or switches the selected template, first asking
 * whether to keep or clear loaded photos. The panel is built once: show() stores the inflated view
 * in the static Inflated, and later show/hide calls only toggle its visibility.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.Constants;
import kr.co.sysavan.enaphotomerge.KakaoStoryChecker;
import kr.co.sysavan.enaphotomerge.KatalkChecker;
import kr.co.sysavan.enaphotomerge.OptionManager;
import kr.co.sysavan.enaphotomerge.PhotoBimapManager;
import kr.co.sysavan.enaphotomerge.PhotoFrameView;
import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.PhotoTemplateManager;
import kr.co.sysavan.enaphotomerge.PhotoTemplateManager.PhotoTemplateItem;
import kr.co.sysavan.enaphotomerge.PhotoTemplateManager.PhotoTemplateItemRow;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;
import kr.co.sysavan.ssutils.SSUtils;

public class PhotoLayoutDialog extends SubMenuDialog {
    public static PhotoLayoutDialog Inst = null;
    /**
     * Static, so the built picker view outlives this instance and later instances reuse it instead
     * of rebuilding.
     */
    public static View Inflated = null;
    /**
     * Columns per grid row, and also the divisor for tile size.
     */
    final int itemPerRow;

    public PhotoLayoutDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        super(c, rl, mv);
        itemPerRow = 4;
    }

    @Override
    public void setTitle(TextView tvTitle) {
        tvTitle.setText(R.string.layout_title);
    }

    /**
     * Tile size is the screen width divided by itemPerRow, and position comes from the left/top
     * margins. At a width of 1080, tiles are 270 square, and row 1, col 2 sits at left 540, top
     * 270. The view's existing layout params are copied as the base.
     */
    private RelativeLayout.LayoutParams getLayoutParamOfPhotoTemplateItem(View v, int row, int col) {
        DisplayMetrics dm = Utils.getDisplayMetrics();
        int w = dm.widthPixels;

        int itemSize = w / itemPerRow;
        int itemWidth = itemSize;
        int itemHeight = itemSize;

        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        marginParams.setMargins(col * itemWidth, row * itemHeight, 0, 0);
        marginParams.width = itemWidth;
        marginParams.height = itemHeight;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        return layoutParams;
    }

    /**
     * LayoutSelected is set first, which lets the base frame's close button hide the panel. The
     * merge view is refreshed only when updateSelectedTemplate reports a change, while the buttons
     * are reset either way.
     */
    private void selectLayoutItemInternal(PhotoTemplateItemRow r, PhotoTemplateItem i) {
        OptionManager.LayoutSelected = true;
        if(PhotoTemplateManager.inst().updateSelectedTemplate(r, i)) {
            mParentActivity.updateMergeView();
        }

        mParentActivity.resetBtn();
    }

    /**
     * Checks run in a fixed order: the recommend-to-friend lock wins over the purchase lock. Only
     * an unlocked template that is not already selected gets applied, so tapping the current
     * template does nothing.
     */
    private void selectLayoutItem(final PhotoTemplateItemRow r, final PhotoTemplateItem i) {
        if(i.katalkLock) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(mParentActivity);
            dlg.setTitle(R.string.msg_title);
            dlg.setMessage(R.string.katalk_on_layout);
            dlg.setNegativeButton(R.string.cancel, null);
            dlg.setPositiveButton(R.string.katalk_on_layout_btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the tapped item to KatalkChecker.sendRecommendToFriend; the selection
                    // itself is not changed here.
                    KatalkChecker.sendRecommendToFriend(mParentActivity, i);
                }
            });

            dlg.show();
        }
        else if(i.lock) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(mParentActivity);
            dlg.setTitle(R.string.msg_title);
            dlg.setMessage(R.string.buy_app_on_layout);
            dlg.setNegativeButton(R.string.no, null);
            dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no intent holder, yes just dismisses. If no app can handle the intent,
                    // ActivityNotFoundException becomes a toast.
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
        else if(!PhotoTemplateManager.inst().isSelectedTemplate(r, i)) {
            // If photos are already loaded, the user picks one of three: keep them, clear all
            // bitmaps and then switch, or cancel. With nothing loaded the switch happens at once.
            if (mParentActivity.isMergeImageLoaded()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.change_layout);
                builder.setPositiveButton(R.string.change_layout_with_keep, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectLayoutItemInternal(r, i);
                    }
                });
                builder.setNeutralButton(R.string.change_layout_with_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing comes before selection so the new template starts with no
                        // photos.
                        PhotoBimapManager.inst().clearAll();
                        selectLayoutItemInternal(r, i);
                    }
                });

                builder.setNegativeButton(R.string.change_layout_cancel, null);
                builder.show();
            } else {
                selectLayoutItemInternal(r, i);
            }
        }
    }

    /**
     * Once built, hiding only sets the shared view to GONE. It stays attached to the root, and the
     * base hide() is not run.
     */
    @Override
    public void hide() {
        if(Inflated != null) {
            Inflated.setVisibility(View.GONE);
        }
        else {
            super.hide();
        }
    }

    @Override
    public void show() {
        // Before the first build, the base show() creates the frame and calls inflateSub. The
        // result is then kept in Inflated for reuse.
        if(Inflated != null) {
            Inflated.setVisibility(View.VISIBLE);
        }
        else {
            super.show();

            if(mVwInflated != null) {
                Inflated = mVwInflated;
            }
        }
    }

    @Override
    public void inflateSub(RelativeLayout rlParent) {
        final int maxCol = itemPerRow;

        View vRoot = View.inflate(mContext, R.layout.dlg_layout, null);
        rlParent.addView(vRoot);

        LinearLayout lvMain = (LinearLayout) vRoot.findViewById(R.id.lv_main);
        ArrayList<PhotoTemplateItemRow> rows = PhotoTemplateManager.inst().ArrRows;
        int idx = 0;
        // idx counts rows and drives both the section title and which row may show the share
        // button.
        for (final PhotoTemplateItemRow row : rows) {
            View v = View.inflate(mContext, R.layout.template_row, null);
            lvMain.addView(v);

            // The share button is shown only in the free version, only in the first row, and only
            // when KakaoStoryChecker reports the story feature enabled. In every other case it is
            // hidden.
            View btnShare = v.findViewById(R.id.bt_share_kakaostory);
            if (btnShare != null) {
                if (Constants.fullVer) {
                    btnShare.setVisibility(View.GONE);
                } else {
                    if (idx == 0) {
                        if (KakaoStoryChecker.isStoryEnabled()) {
                            // Placed from column 1 and spanning three tile widths, inset 7dp on
                            // each side. With 270-px tiles and 7dp at 21 px, the left margin is
                            // 291 and the width is 810 - 42 = 768.
                            RelativeLayout.LayoutParams lp = getLayoutParamOfPhotoTemplateItem(btnShare, 0, 1);
                            lp.leftMargin += SSUtils.DPtoPx(7f);
                            lp.width = lp.width * 3 - ((int) SSUtils.DPtoPx(7f)) * 2;
                            btnShare.setLayoutParams(lp);
                            btnShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The share message's format argument is
                                    // KakaoStoryChecker.ShareFreeDay.
                                    String message = String.format(SSUtils.getString(R.string.kakaostory_share), KakaoStoryChecker.ShareFreeDay);
                                    AlertDialog.Builder dlg = new AlertDialog.Builder(mParentActivity);
                                    dlg.setTitle(R.string.kakaostory_share_title);
                                    dlg.setMessage(message);
                                    dlg.setNegativeButton(R.string.cancel, null);
                                    dlg.setPositiveButton(R.string.kakaostory_share_btn_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            KakaoStoryChecker.post(mParentActivity);
                                        }
                                    });
                                    dlg.show();
                                }
                            });
                        } else {
                            btnShare.setVisibility(View.GONE);
                        }
                    } else {
                        btnShare.setVisibility(View.GONE);
                    }
                }
            }

            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            // Numbers each section by row position and uses the singular string only for the first
            // row, giving "1 " plus the photo string, then "2 " plus the photos string, and so on.
            tvTitle.setText(String.format("%d %s", idx + 1, SSUtils.getString(idx == 0 ? R.string.photo : R.string.photos)));
            idx++;
            // Grid position restarts at the top-left for each section.
            int rowIdx = 0;
            int colIdx = 0;

            RelativeLayout rlItems = (RelativeLayout) v.findViewById(R.id.rl_items);
            for (final PhotoTemplateItem item : row.arrItems) {
                PhotoFrameView vItem = new PhotoFrameView(mContext);
                vItem.setPhotoTemplateItem(item);
                vItem.setFrameMode(PhotoFrameView.ModePhotoLayoutDlg);
                rlItems.addView(vItem);
                RelativeLayout.LayoutParams lp = getLayoutParamOfPhotoTemplateItem(vItem, rowIdx, colIdx);
                vItem.setLayoutParams(lp);
                vItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectLayoutItem(row, item);
                    }
                });
                // Wraps after four tiles, so the fifth item of a row goes to row 1, column 0.
                if (++colIdx >= maxCol) {
                    rowIdx++;
                    colIdx = 0;
                }
            }
        }
    }

}
