/*
 * A sticker overlay that the user can drag, resize and close inside a parent RelativeLayout.
 * initLayout inflates the sticker layout, loads the image from the asset path in the StickerData
 * and wires three handlers: a drag on the image moves the root by its left and top margins, a drag
 * on the transform button resizes the main area, and close fades the sticker out and removes it.
 * The static ArrStickers list holds every sticker added with addToParent, so touching one hides
 * the controls of all the others. Callers construct it, then call initLayout, then addToParent.
 */
package kr.co.sysavan.enaphotomerge;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.sysavan.enaphotomerge.dialogs.StickerDialog;

public class StickerView extends RelativeLayout {
    /**
     * Shared by all instances: addToParent adds, removeFromParent removes, and swapControlUI walks
     * it.
     */
    public static ArrayList<StickerView> ArrStickers = new ArrayList<StickerView>();

    View mVwRoot = null;
    RelativeLayout mVwMain = null;

    ImageView mIvImg = null;
    Button mBtTransform = null;
    Button mBtClose = null;

    RelativeLayout mRlParent = null;
    StickerDialog.StickerData mSd = null;

    /**
     * Drag anchors set on ACTION_DOWN: the raw touch point and the root's left and top at that
     * moment. They stay -1 until the first touch.
     */
    Point mPtPrevPos = new Point(-1, -1);
    Point mPtPrevPosOrigin = new Point(-1, -1);

    /**
     * Resize anchors: the raw touch point and mVwMain's width and height at ACTION_DOWN.
     */
    Point mPtPrevScale = new Point(-1, -1);
    Point mPtPrevScaleOrigin = new Point(-1, -1);

    float mDegree = 0f;

    public StickerView(Context context) {
        super(context);
    }


    /**
     * Uses default decode options; the result may be null, which initLayout checks.
     */
    private Drawable getStickerDrawable() {
        BitmapFactory.Options op = new BitmapFactory.Options();
        return PhotoDrawable.createFromAssetWithOption(mSd.path, op);
    }

    /**
     * Places a view by left and top margins in new params copied from its current ones, so its
     * width and height carry over.
     */
    private void moveLayout(View v, int x, int y) {
        MarginLayoutParams marginParams = new MarginLayoutParams(v.getLayoutParams());
        marginParams.setMargins(x, y, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Same copy as moveLayout, but replaces the size and keeps the margins.
     */
    private void scaleLayout(View v, int width, int height) {
        MarginLayoutParams marginParams = new MarginLayoutParams(v.getLayoutParams());
        marginParams.width = width;
        marginParams.height = height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        v.setLayoutParams(layoutParams);
    }

    public void initLayout(RelativeLayout rlParent, StickerDialog.StickerData sd) {
        mRlParent = rlParent;
        mSd = sd;

        // Inflated without a parent; it gets layout params only when added at the end of this
        // method, which moveLayout and scaleLayout need because they copy the current params.
        mVwRoot = inflate(getContext(), R.layout.sticker_view, null);
        mVwMain = (RelativeLayout) mVwRoot.findViewById(R.id.rl_main);

        mIvImg = (ImageView) mVwRoot.findViewById(R.id.iv_img);
        mBtTransform = (Button) mVwRoot.findViewById(R.id.bt_transform);
        mBtClose = (Button) mVwRoot.findViewById(R.id.bt_close);


        Drawable d = getStickerDrawable();
        if (d != null) {
            mIvImg.setImageDrawable(d);
        }


        mIvImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;

                // Raw screen coordinates are used because the view moves during the drag, so
                // coordinates local to it would shift with each step.
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        ret = true;

                        mPtPrevPos.x = rawX;
                        mPtPrevPos.y = rawY;
                        mPtPrevPosOrigin.x = mVwRoot.getLeft();
                        mPtPrevPosOrigin.y = mVwRoot.getTop();

                        // Touching selects this sticker: its controls show and it comes to the
                        // front.
                        swapControlUI();

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        ret = true;

                        int deltaX = rawX - mPtPrevPos.x;
                        int deltaY = rawY - mPtPrevPos.y;

                        int newLeft = (mPtPrevPosOrigin.x + deltaX);
                        int newTop = (mPtPrevPosOrigin.y + deltaY);

                        // Keeps the sticker inside the parent. Example: with a parent 1000 wide, a
                        // root 300 wide, a start left of 600 and a drag of +200, newLeft is 800,
                        // cx = 1000 - 1100 = -100, and newLeft becomes 700, so the right edge sits
                        // on the parent's edge.
                        int cx = mRlParent.getWidth() - (mVwRoot.getWidth() + newLeft);
                        int cy = mRlParent.getHeight() - (mVwRoot.getHeight() + newTop);

                        if (cx < 0)
                            newLeft += cx;
                        if (cy < 0)
                            newTop += cy;
                        // Runs after the right and bottom clamps, so a sticker larger than the
                        // parent stays pinned at 0.
                        if (newLeft < 0) newLeft = 0;
                        if (newTop < 0) newTop = 0;

                        moveLayout(mVwRoot, newLeft, newTop);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        ret = true;
                        break;
                    }
                }

                return ret;
            }
        });


        mBtTransform.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;

                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        ret = true;

                        mPtPrevScale.x = rawX;
                        mPtPrevScale.y = rawY;
                        mPtPrevScaleOrigin.x = mVwMain.getWidth();
                        mPtPrevScaleOrigin.y = mVwMain.getHeight();

                        swapControlUI();

                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        ret = true;

                        int deltaX = rawX - mPtPrevScale.x;
                        int deltaY = rawY - mPtPrevScale.y;

                        // Sets a minimum of DPtoPx(100) on each side. Example: with a start width
                        // of 400 and a drag of -350, the sum is 50 and the minimum wins.
                        int newWidth = Math.max(mPtPrevScaleOrigin.x + deltaX, (int) Utils.DPtoPx(100));
                        int newHeight = Math.max(mPtPrevScaleOrigin.y + deltaY, (int) Utils.DPtoPx(100));

                        // Trims the size so the sticker ends at the parent's right and bottom
                        // edges. This runs after the minimum, so near an edge the size can drop
                        // below it: with a parent 1000 wide, a left of 800 and a width of 300, the
                        // width becomes 200.
                        int cx = mRlParent.getWidth() - (mVwRoot.getLeft() + newWidth);
                        int cy = mRlParent.getHeight() - (mVwRoot.getTop() + newHeight);

                        if (cx < 0)
                            newWidth += cx;
                        if (cy < 0)
                            newHeight += cy;

                        scaleLayout(mVwMain, newWidth, newHeight);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        ret = true;
                        break;
                    }
                }


                return ret;
            }
        });

        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so more taps cannot start a second animation.
                v.setClickable(false);

                AnimationSet as = new AnimationSet(true);
                as.addAnimation(new AlphaAnimation(1.f, 0.f));
                // Fades out while shrinking to zero around the centre, over 500 ms.
                as.addAnimation(new ScaleAnimation(1.f, 0.f, 1.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                as.setDuration(500);
                as.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The sticker is removed only after the animation ends, from both the
                        // parent and ArrStickers.
                        removeFromParent();
                    }
                });

                mVwMain.startAnimation(as);
            }
        });

        addView(mVwRoot);
    }

    public void showControlUI(Boolean show) {
        // VISIBLE shows both buttons and the rounded frame; GONE hides them and clears the image
        // background.
        int s = show ? VISIBLE : GONE;
        mBtClose.setVisibility(s);
        mBtTransform.setVisibility(s);
        if ( show ) {
            mIvImg.setBackgroundResource(R.drawable.rounded_view);
        } else {
            mIvImg.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void swapControlUI() {
        // Hides the controls on every listed sticker, this one too if it is there, before showing
        // its own.
        for (StickerView sv : StickerView.ArrStickers) {
            sv.showControlUI(false);
        }

        showControlUI(true);
        this.bringToFront();
    }


    public void removeFromParent() {
        mRlParent.removeView(StickerView.this);
        StickerView.ArrStickers.remove(StickerView.this);
    }

    /**
     * mRlParent comes from initLayout, so that call must come first. New stickers start with their
     * controls hidden.
     */
    public void addToParent() {
        mRlParent.addView(StickerView.this);
        StickerView.ArrStickers.add(StickerView.this);
        showControlUI(false);
    }
}
