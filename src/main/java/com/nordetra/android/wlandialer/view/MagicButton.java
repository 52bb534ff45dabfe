/*
 * Draws expanding, fading white ring outlines on a theme-coloured background from a background
 * thread, for as long as the view's surface exists. init gets the holder, builds the draw thread
 * and registers the view as the surface callback. surfaceCreated starts the thread.
 * surfaceDestroyed stops it, waits for it to finish and drops it, so the next surfaceCreated
 * builds a new one. Each frame draws up to four rings whose cycles are offset by 0, 50%, 75% and
 * 90% of animationTime, and a decelerate curve drives each ring's radius and alpha. The thread
 * reads mDurationReciprocal, mContext and the radius fields of the enclosing view.
 */
package com.nordetra.android.wlandialer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.common.LogTool;

/**
 * magic view
 */
public class MagicButton extends SurfaceView implements SurfaceHolder.Callback{
	
	private SurfaceHolder mSurfaceHolder;
	
	private DrawThread mDrawThread;
	
    private ImageView mOutCircle;
    
    private ImageView mInnerCircle;
    
    private ImageView mCenterCircle;
    
    Bitmap mBitmap;
    
    Context mContext;
    
    /**
     * Set by DrawThread.run to 1/animationTime, so elapsed milliseconds times this value give a
     * 0..1 fraction; with 3000 ms, 1500 ms elapsed gives 0.5.
     */
    float mDurationReciprocal;
    
    /**
     * The drawn radius is mMinCircleRadius plus mMaxCircleRadius times the eased fraction, so it
     * runs from 100 px at the start to 699 px at the end of a cycle.
     */
    int mMinCircleRadius = 100;
    
    int mMaxCircleRadius = 599;
    
    /**
     * Length in milliseconds of one ring cycle; it also scales the phase offsets of rings two to
     * four.
     */
    private int animationTime = 3000;
    
	public MagicButton(Context context) {
		super(context);
		init(context);
	}
	
	public MagicButton(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MagicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Any exception is logged rather than thrown; because mContext is assigned last, an earlier
	 * failure leaves it null.
	 */
	private void init(Context context){
		try {
			mSurfaceHolder = this.getHolder();
			mDrawThread = new DrawThread(mSurfaceHolder);
			mSurfaceHolder.addCallback(this);
			BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.inner_circle);
			mBitmap = drawable.getBitmap();
			mContext = context;
		}catch (Exception e) {
			LogTool.e(e);
		}
	}

	public void startAnimation() {

    }
	
	public void endAnimation(){
		
	}

    @Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	try {
    		// A Thread can be started only once, so a fresh one is built when surfaceDestroyed has
    		// cleared the field.
    		if(mDrawThread == null){
    			mDrawThread = new DrawThread(mSurfaceHolder);
    		}
    		mDrawThread.isRun = true;
    		mDrawThread.start();
    	}catch (Exception e) {
			LogTool.e(e);
		}
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
    	
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// The flag is cleared and the thread interrupted before join, so the loop exits and no
    	// frame is drawn after the surface is gone; nulling the field makes the next
    	// surfaceCreated build a new thread.
    	mDrawThread.isRun = false;
    	mDrawThread.interrupt();
    	try {
    		mDrawThread.join();
    	}catch (InterruptedException e) {
    		LogTool.e(e);
    	}
    	mDrawThread = null;
    }
    
    /**
     * Quintic ease-out curve, (t-1)^5 + 1: it maps 0 to 0 and 1 to 1, and 0.5 to 0.96875.
     */
    private static class ScrollInterpolator implements Interpolator {

        public ScrollInterpolator() {
        }

        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }

    }
	
	
	/**
	 * Render loop: locks the canvas, repaints the background, draws each active ring and posts the
	 * frame, repeating until isRun is false or no canvas is returned.
	 */
	class DrawThread extends Thread{
		
		public boolean isRun;
		
		private SurfaceHolder holder;
		
		ScrollInterpolator mInterpolator;
		DecelerateInterpolator mDecelerateInterpolator;
        
		
		public DrawThread(SurfaceHolder holder){
			this.holder = holder;
			isRun = true;
			mInterpolator = new ScrollInterpolator();
			mDecelerateInterpolator = new DecelerateInterpolator();
		}
		
		@Override
		public void run() {
			mDurationReciprocal = 1.0f/animationTime;
			 long startTime1 = AnimationUtils.currentAnimationTimeMillis();
			 // Rings two to four start in the future (1500, 2250 and 2700 ms with the default
			 // 3000), so their elapsed times are negative at first and the checks below skip them
			 // until then.
			 long startTime2 = AnimationUtils.currentAnimationTimeMillis()+(long)(animationTime*0.5f);
			 long startTime3 = AnimationUtils.currentAnimationTimeMillis()+(long)(animationTime*0.75f);
			 long startTime4 = AnimationUtils.currentAnimationTimeMillis()+(long)(animationTime*0.9f);
			while (isRun) {
				Canvas c = null;
				try {
					// Locking on the holder orders drawing against any other code that
					// synchronizes on the same holder.
					synchronized (holder) {
						c = holder.lockCanvas();//锁定画布，一般在锁定后就可以通过其返回的画布对象Canvas，在其上面画图等操作了
						if(c != null){
							// Filling the whole canvas erases the previous frame's rings before
							// the new ones are drawn.
							c.drawColor(mContext.getResources().getColor(R.color.mainThemeColor)); //设置画布的颜色
							int cx = c.getWidth()/2;
							int cy = c.getHeight()/2;
							
							Paint paint = new Paint();//声明一只画笔
					        paint.setAntiAlias(true);//设置画笔格式为抗锯齿
					        paint.setStrokeWidth(2f);
					        paint.setStyle(Paint.Style.STROKE); //设置画笔类型为空心
					        paint.setColor(Color.WHITE);//设置画笔颜色为白色
					        
							int timePast1 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime1);
							int timePast2 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime2);
							int timePast3 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime3);
							int timePast4 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime4);
							// Once a ring's elapsed time passes animationTime, its start is reset
							// to now, so each ring loops on its own; 3010 ms elapsed becomes about
							// 0.
							if(timePast1 > animationTime){
								startTime1 = AnimationUtils.currentAnimationTimeMillis();
								timePast1 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime1);
							}
							if(timePast2 > animationTime){
								startTime2 = AnimationUtils.currentAnimationTimeMillis();
								timePast2 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime2);
							}
							if(timePast3 > animationTime){
								startTime3 = AnimationUtils.currentAnimationTimeMillis();
								timePast3 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime3);
							}
							if(timePast4 > animationTime){
								startTime4 = AnimationUtils.currentAnimationTimeMillis();
								timePast4 = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime4);
							}
					        
					        // Ring one has no positive-time check because its start is never in
					        // the future.
					        drawCircle(c, timePast1, paint, cx, cy);
					        if(timePast2 > 0){
					        	drawCircle(c, timePast2, paint, cx, cy);
					        }
					        if(timePast3 > 0){
					        	drawCircle(c, timePast3, paint, cx, cy);
					        }
					        if(timePast4 > 0){
					        	drawCircle(c, timePast4, paint, cx, cy);
					        }
						}else{
							// no canvas available, stop drawing
							return;
						}
					}
				}catch (Exception e) {
					LogTool.e(e);
				}finally{
					// Posting in finally shows the frame even if drawing threw, and is skipped
					// when no canvas was locked.
					if(c != null){
						holder.unlockCanvasAndPost(c);  //将绘制的图像显示出来
					}
				}
			}
		}
		
		private void drawCircle(Canvas c,long timePast1,Paint paint,int cx,int cy){
			try{
				// The default DecelerateInterpolator returns 1-(1-x)^2; at 1500 of 3000 ms x is
				// 0.5, the eased value 0.75, alpha 63 and radius 100+599*0.75 = 549.25.
				float timeDecelerate = mDecelerateInterpolator.getInterpolation(timePast1 * mDurationReciprocal);
				int alpha = (int)(255f*(1-timeDecelerate));
				paint.setAlpha(alpha);
				float radius = mMinCircleRadius+mMaxCircleRadius*timeDecelerate;
				
				//计算绘制圆形的外层矩形框
				RectF oval = new RectF((cx-radius), (cy-radius), (cx+radius), (cy+radius)); // 设置个新的长方形
				
		        // A 360-degree sweep with useCenter false draws the full circle outline with the 2
		        // px stroke.
		        c.drawArc(oval, 0, 360, false, paint);
			}catch (Exception e) {
				LogTool.e(e);
			}
		}
	}

}
