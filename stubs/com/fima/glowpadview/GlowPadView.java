/*
 * A touch that starts within the handle radius of the centre grabs the handle. Moves track the
 * finger and mark a target whose centre lies within that radius. Release reports the marked
 * target, while cancel reports none; ping only animates a widening ring.
 */
package com.fima.glowpadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanromex.callerd.R;

/**
 * Small working replacement for the GlowPadView library (com.fima.glowpadview, which no registry
 * serves), with the members the KitKat styles call. It draws a handle in its centre and, while the
 * handle is grabbed (or always, with setShowTargetsOnIdle(true)), the drawables of its
 * targetDrawables attribute on a ring around it, the first on the right and the rest
 * counter-clockwise. Dragging the handle onto a target and releasing it calls onTrigger with that
 * target's index; getResourceIdForTarget gives the target's drawable.
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private int[] mTargetResIds = new int[0];
	private Drawable[] mTargets = new Drawable[0];
	private OnTriggerListener mListener;
	private boolean mShowTargetsOnIdle = true;
	private boolean mGrabbed;
	private int mActiveTarget = -1;
	private float mHandleX, mHandleY;
	private float mPingRadius;
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlowPadView);
		int arrayId = a.getResourceId(R.styleable.GlowPadView_targetDrawables, 0);
		a.recycle();
		if (arrayId != 0) {
			TypedArray array = getResources().obtainTypedArray(arrayId);
			mTargetResIds = new int[array.length()];
			mTargets = new Drawable[array.length()];
			for (int i = 0; i < array.length(); i++) {
				mTargetResIds[i] = array.getResourceId(i, 0);
				if (mTargetResIds[i] != 0)
					mTargets[i] = getResources().getDrawable(mTargetResIds[i]);
			}
			array.recycle();
		}
		mHandlePaint.setColor(Color.WHITE);
		mRingPaint.setColor(Color.WHITE);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mListener = listener;
	}

	public int getResourceIdForTarget(int index) {
		return index >= 0 && index < mTargetResIds.length ? mTargetResIds[index] : 0;
	}

	public void setShowTargetsOnIdle(boolean show) {
		mShowTargetsOnIdle = show;
		invalidate();
	}

	/** A ring that widens from the handle to the targets, to show where to drag. */
	public void ping() {
		ValueAnimator animator = ValueAnimator.ofFloat(handleRadius(), ringRadius());
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPingRadius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private float handleRadius() {
		return 36 * getResources().getDisplayMetrics().density;
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - handleRadius();
	}

	private float targetX(int i) {
		return getWidth() / 2f + ringRadius() * (float) Math.cos(2 * Math.PI * i / mTargets.length);
	}

	private float targetY(int i) {
		return getHeight() / 2f - ringRadius() * (float) Math.sin(2 * Math.PI * i / mTargets.length);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = handleRadius();
		if (mGrabbed || mShowTargetsOnIdle) {
			canvas.drawCircle(cx, cy, ringRadius(), mRingPaint);
			for (int i = 0; i < mTargets.length; i++) {
				if (mTargets[i] == null)
					continue;
				int x = (int) targetX(i), y = (int) targetY(i), s = (int) (i == mActiveTarget ? r * 1.3f : r);
				mTargets[i].setBounds(x - s, y - s, x + s, y + s);
				mTargets[i].draw(canvas);
			}
		}
		if (mPingRadius > r && mPingRadius < ringRadius())
			canvas.drawCircle(cx, cy, mPingRadius, mRingPaint);
		if (mGrabbed)
			canvas.drawCircle(mHandleX, mHandleY, r, mHandlePaint);
		else
			canvas.drawCircle(cx, cy, r, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) > handleRadius())
				return false;
			mGrabbed = true;
			mHandleX = x;
			mHandleY = y;
			if (mListener != null) {
				mListener.onGrabbed(this, 0);
				mListener.onGrabbedStateChange(this, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mHandleX = x;
			mHandleY = y;
			mActiveTarget = -1;
			for (int i = 0; i < mTargets.length; i++)
				if (mTargets[i] != null && Math.hypot(x - targetX(i), y - targetY(i)) <= handleRadius())
					mActiveTarget = i;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = event.getAction() == MotionEvent.ACTION_UP ? mActiveTarget : -1;
			mGrabbed = false;
			mActiveTarget = -1;
			if (mListener != null) {
				mListener.onGrabbedStateChange(this, 0);
				if (target != -1)
					mListener.onTrigger(this, target);
				mListener.onReleased(this, 0);
				mListener.onFinishFinalAnimation();
			}
			break;
		}
		invalidate();
		return true;
	}
}
