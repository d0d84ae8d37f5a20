/*
 * Builds a sticker picker panel. The constructor lists the asset files under sticker/basic as
 * StickerData entries. inflateSub then places one thumbnail per entry into a grid of square cells,
 * each as wide as the screen width divided by itemPerRow. Each thumbnail comes from
 * createFromAssetWithOption, which registers an asset-decoding loader with the SSImageManager
 * singleton and wraps the result in an SSImageDrawable. Tapping a thumbnail passes its StickerData
 * to the parent activity's addSticker. The list is filled in the constructor before inflateSub
 * reads it.
 */
package kr.co.sysavan.enaphotomerge.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.PhotoMergeActivity;
import kr.co.sysavan.enaphotomerge.R;
import kr.co.sysavan.enaphotomerge.Utils;
import kr.co.sysavan.valdalin.SSImageDrawable;
import kr.co.sysavan.valdalin.SSImageManager;
import kr.co.sysavan.sspatcher.SSAsyncTask;

public class StickerDialog extends SubMenuDialog {

    /**
     * Number of columns per grid row: 5 when Utils.isHighResolutionDevice() is true, otherwise 4.
     * It also sets the cell width in getLayoutParamOfPhotoTemplateItem.
     */
    final int itemPerRow = Utils.isHighResolutionDevice()?5:4;

    public class StickerData {
        /**
         * Asset-relative path of the form sticker/basic/name, used both to decode the thumbnail
         * and as what addSticker receives.
         */
        public String path;
    }

    public ArrayList<StickerData> mArrStickerBasic = null;
    public StickerDialog(Context c, RelativeLayout rl, PhotoMergeActivity mv) {
        super(c, rl, mv);
        mArrStickerBasic = loadSticker("sticker/basic");
    }

    @Override
    public void setTitle(TextView tv) {
        tv.setText(R.string.sticker_title);
    }

    @Override
    public void inflateSub(RelativeLayout rlParent) {
        View vRoot = View.inflate(mContext, R.layout.dlg_sticker, null);
        rlParent.addView(vRoot);

        {
            int col = 0;
            int row = 0;
            RelativeLayout rlSticker = (RelativeLayout) vRoot.findViewById(R.id.rl_main);

            // Thumbnails are decoded at a quarter of the original size
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 4;

            // One options object is shared by every thumbnail, and each loader created below keeps
            // a reference to it.
            for ( final StickerData sd : mArrStickerBasic ){
                View v = View.inflate(mContext, R.layout.dlg_sticker_item, null);
                rlSticker.addView(v);

                RelativeLayout.LayoutParams lp = getLayoutParamOfPhotoTemplateItem(v, row, col);
                v.setLayoutParams(lp);

                ImageView iv = (ImageView) v.findViewById(R.id.iv_sticker);
                SSImageDrawable d = createFromAssetWithOption(sd.path,op);
                iv.setImageDrawable(d);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnClickSticker(sd);
                    }
                });

                // Items are placed row by row: with 5 per row, the eighth sticker (index 7) lands
                // at row 1, col 2.
                col++;
                if(col>=itemPerRow){
                    col = 0;
                    row++;
                }
            }
        }

    }

    private void OnClickSticker(StickerData sd) {
        mParentActivity.addSticker(sd);
    }

    /**
     * Builds one entry per name returned by AssetManager.list. If listing throws IOException, the
     * trace is printed and the empty list is returned, so the grid shows no stickers.
     */
    private ArrayList<StickerData> loadSticker(String basePath) {
        ArrayList<StickerData> l = new ArrayList<StickerData>();
        try {
            String []list = mParentActivity.getAssets().list(basePath);
            for ( String p : list ){
                StickerData sd = new StickerData();
                sd.path = basePath+"/"+p;
                l.add(sd);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return l;
    }
    private RelativeLayout.LayoutParams getLayoutParamOfPhotoTemplateItem(View v, int row, int col) {
        final DisplayMetrics dm = mParentActivity.getResources().getDisplayMetrics();
        final int w = dm.widthPixels;

        // Cells are square and span the screen width. On a 1080-pixel screen with 5 per row, each
        // cell is 216, so row 1, col 2 sits at left 432, top 216. Integer division leaves any
        // remainder pixels unused at the right edge.
        int itemSize = w/itemPerRow;

        int itemWidth = itemSize;
        int itemHeight = itemSize;

        // Each item is positioned only by its left and top margins, because no RelativeLayout
        // rules tie the items to each other.
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        marginParams.setMargins(col*itemWidth, row*itemHeight, 0, 0);
        marginParams.width = itemWidth;
        marginParams.height = itemHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        return layoutParams;
    }


    public SSImageDrawable createFromAssetWithOption(final String assetPath, final BitmapFactory.Options op){

        final SSImageManager mgr = SSImageManager.inst();
        final Resources res = mParentActivity.getResources();
        // The bitmap is registered under the asset path prefixed with @asset:. Its loader decodes
        // that asset with the caller's options and returns null when the asset cannot be opened.
        SSImageManager.RefBitmap ref = mgr.alloc("@asset:"+assetPath, new SSImageManager.IImageLoader() {
            @Override
            public Bitmap OnLoad(SSImageManager.RefBitmap ref, SSAsyncTask<Long, Long, Long> task) {
                InputStream is;
                Bitmap ret;
                try {
                    is = res.getAssets().open(assetPath);
                    ret = BitmapFactory.decodeStream(is,null,op);
                    is.close();
                } catch (IOException e) {
                    ret = null;
                }
                return ret;
            }
        });

        boolean backthreadLoad = false;
        boolean recycleIfRefZero = true;
        SSImageDrawable ret = new SSImageDrawable(mgr,ref,backthreadLoad,recycleIfRefZero);
        ret.computeBitmapSize();
        return ret;

    }



}
