/*
 * A draggable, resizable sticker overlay that places an image loaded from an asset path inside a
 * parent layout, with transform and close buttons. initLayout must run first: it stores the parent
 * and data, inflates the layout, and wires the touch and click handlers that addToParent and
 * removeFromParent later rely on. Dragging the image shifts the inflated root through its left and
 * top margins, while dragging the transform button resizes the inner layout; both keep the sticker
 * inside the parent's bounds. A static list shared by all instances lets swapControlUI hide every
 * other sticker's controls when one is touched.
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

public class StickerViewBackup extends RelativeLayout {
	/**
	 * Holds stickers between addToParent and removeFromParent; swapControlUI walks it to hide all
	 * controls.
	 */
	public static ArrayList<StickerViewBackup> ArrStickers = new ArrayList<StickerViewBackup>();
	
	View mVwRoot = null;
	RelativeLayout mVwMain = null;
	ImageView mIvImg = null;
	Button mBtTransform = null;
	Button mBtClose = null;
	RelativeLayout mRlParent = null;
	StickerData mSd = null;
	
	/**
	 * Raw screen position of the finger at ACTION_DOWN on the image; moves are measured from here.
	 */
	Point mPtPrevPos = new Point(-1,-1);
	/**
	 * Root view's left and top at ACTION_DOWN, so each move is origin plus total finger offset
	 * rather than an accumulating step.
	 */
	Point mPtPrevPosOrigin = new Point(-1,-1);
	/**
	 * Raw finger position and inner layout size captured when the transform button is pressed.
	 */
	Point mPtPrevScale = new Point(-1,-1);
	Point mPtPrevScaleOrigin = new Point(-1,-1);
	
	float mDegree = 0;
	
	public StickerViewBackup(Context context) {
		super(context);		
	}
	
	private Drawable getStickerDrawable() {
		BitmapFactory.Options op = new BitmapFactory.Options();
		return PhotoDrawable.createFromAssetWithOption(mSd.path, op);
	}
	
    /**
     * Positions the view by replacing its layout params with ones whose left and top margins are
     * the given coordinates.
     */
    private void moveLayout(View v, int X, int Y) {
    	MarginLayoutParams marginParams = new MarginLayoutParams(v.getLayoutParams());
	    marginParams.setMargins(X, Y, 0, 0);
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	    v.setLayoutParams(layoutParams);
    }
    
    /**
     * Resizes the view by copying its current params and overriding only width and height.
     */
    private void scaleLayout(View v, int width, int height) {
    	MarginLayoutParams marginParams = new MarginLayoutParams(v.getLayoutParams());
	    marginParams.width = width;
	    marginParams.height = height;
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
	    v.setLayoutParams(layoutParams);
    }
	
	/**
	 * Must be called before addToParent or removeFromParent, since both use the stored parent.
	 */
	public void initLayout(RelativeLayout rlParent, StickerData sd) {
		mRlParent = rlParent;
		mSd = sd;
		
		mVwRoot = View.inflate(getContext(), R.layout.sticker_view, null);
		
		mVwMain = (RelativeLayout)mVwRoot.findViewById(R.id.rl_main);
		mIvImg = (ImageView)mVwRoot.findViewById(R.id.iv_img);
		mBtTransform = (Button)mVwRoot.findViewById(R.id.bt_transform);
		mBtClose = (Button)mVwRoot.findViewById(R.id.bt_close);
		
		Drawable d = getStickerDrawable();
		// A missing or unreadable asset leaves the image view empty instead of failing.
		if (d != null)
			mIvImg.setImageDrawable(d);
		
		mIvImg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean done = false;
				int X = (int)event.getRawX();
				int Y = (int)event.getRawY();
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mPtPrevPos.x = X;
					mPtPrevPos.y = Y;
					mPtPrevPosOrigin.x = mVwRoot.getLeft();
					mPtPrevPosOrigin.y = mVwRoot.getTop();
					
					swapControlUI();
					// fall through: a press is consumed like a release
				case MotionEvent.ACTION_UP:
					done = true;
					break;
					
				// A secondary finger lifting is reported as not handled.
				case MotionEvent.ACTION_POINTER_UP:					
					done = false;
					break;
					
                case MotionEvent.ACTION_MOVE:
                	// Example: press at raw (300,400) with the root at (50,60), move to (320,380):
                	// dX=20, dY=-20, giving (70,40).
                	int dX = X - mPtPrevPos.x;
                	int dY = Y - mPtPrevPos.y;
                	
                	int moveX =  mPtPrevPosOrigin.x + dX;
					int moveY =  mPtPrevPosOrigin.y + dY;
					
					// Example: parent width 500, root width 200, moveX 350 gives offRight -50,
					// pulling moveX back to 300 so the right edge stays inside.
					int offRight = mRlParent.getWidth() - (mVwRoot.getWidth() + moveX);
					int offBottom = mRlParent.getHeight() - (mVwRoot.getHeight() + moveY);
					
					if (offRight < 0)
						moveX += offRight;
					if (offBottom < 0)
						moveY += offBottom;
					// Applied after the right and bottom clamps, so the top-left corner wins when
					// the sticker is larger than the parent.
					if (moveX < 0) moveX = 0;
					if (moveY < 0) moveY = 0;
					
					moveLayout(mVwRoot, moveX, moveY);

					done = true;
					
					break;
				}
				
				return done;
			}
		});
		
		mBtTransform.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean done = false;
				int X = (int)event.getRawX();
				int Y = (int)event.getRawY();
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mPtPrevScale.x = X;
					mPtPrevScale.y = Y;
					mPtPrevScaleOrigin.x = mVwMain.getWidth();
					mPtPrevScaleOrigin.y = mVwMain.getHeight();
					swapControlUI();
					
					done = true;
					break;
					
				case MotionEvent.ACTION_UP:					
					done = true;
					break;
					
                case MotionEvent.ACTION_MOVE:
                    int dX = X - mPtPrevScale.x;
                	int dY = Y - mPtPrevScale.y;
                	
                	// Each side has a floor of 100dp; with density 2 that is 200px.
                	int moveX = Math.max(mPtPrevScaleOrigin.x + dX,  (int)Utils.DPtoPx(100));
                	int moveY = Math.max(mPtPrevScaleOrigin.y + dY,  (int)Utils.DPtoPx(100));

					// Width is limited so left plus width fits the parent: left 200, parent 500,
					// requested 350 gives offRight -50 and width 300.
					int offRight = mRlParent.getWidth() - (mVwRoot.getLeft() + moveX);
					int offBottom = mRlParent.getHeight() - (mVwRoot.getTop() + moveY);
					if (offRight < 0)
						moveX += offRight;
					if (offBottom < 0)
						moveY += offBottom;
					
                	scaleLayout(mVwMain, moveX, moveY);

					done = true;
					break;
				}
				
				return done;
			}
		});
		
		mBtClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling further clicks stops a second tap from starting another animation
				// before removal.
				v.setClickable(false);
				
				// animation setting
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				
				// The set fades to transparent and shrinks toward the center over 500 ms; removal
				// happens only when it ends.
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(aa);
				as.addAnimation(sa);
				as.setDuration(500);
				as.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						removeFromParent();
					}
				});
				mVwMain.startAnimation(as);
			}
		});
		
		addView(mVwRoot);
	}	
	
	public void showControlUI(Boolean show) {
		// Hidden controls use GONE, so they take no layout space.
		int s = show ? View.VISIBLE : View.GONE;
		mBtClose.setVisibility(s);
		mBtTransform.setVisibility(s);
		
		if (show)
			mIvImg.setBackgroundResource(R.drawable.rounded_view);
		else
			mIvImg.setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void swapControlUI() {
		// Every listed sticker, including this one, is hidden first, then only this one is shown
		// and raised above its siblings.
		for (StickerViewBackup sv : ArrStickers) {
			sv.showControlUI(false);
		}
		showControlUI(true);
		bringToFront();
	}
	
	public void removeFromParent() {
		mRlParent.removeView(this);
		ArrStickers.remove(this);
	}
	
	/**
	 * Registers the sticker and starts it with controls hidden.
	 */
	public void addToParent() {
		mRlParent.addView(this);
		ArrStickers.add(this);
		
		showControlUI(false);
	}
}
