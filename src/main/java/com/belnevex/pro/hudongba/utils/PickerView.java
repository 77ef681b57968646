/*
 * A vertical wheel of strings: the item at currentIndex is drawn at the centre, with neighbours
 * above and below that grow smaller and fainter with distance. A drag shifts moveOffset. Each time
 * it passes half an item spacing (minTextSize * 2.8), the centre moves one item, by rotating the
 * list in loop mode or by changing currentIndex otherwise. On release, a Timer ticks every 10 ms
 * through a Handler that eases the offset to zero and then reports the centred string.
 */
package com.belnevex.pro.hudongba.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belnevex.pro.hudongba.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上下滑动选择文字的控件
 */
public class PickerView extends View {

	/**
	 * Rotation reorders this list in place. setData stores the caller's list itself, so that list
	 * gets reordered and must accept remove and add.
	 */
	private List<String> data;
	private OnSelectListener selectListener;

	private int currentIndex;
	private Timer timer;
	private SmoothScrollTask scrollTask;

	// 循环滚动
	private boolean isLoop;

	private float maxTextSize = 80;
	private float minTextSize = 40;
	private float maxAlpha = 255;
	private float minAlpha = 120;

	private int unselectedColor = 0x333333;
	private int selectedColor = 0xdbdbdb;

	private Paint selectedPaint;
	private Paint unselectedPaint;

	private int viewWidth;
	private int viewHeight;

	// 当前滑动位移
	private float moveOffset = 0;
	private boolean measured = false;
	private float lastTouchY;

	public PickerView(Context context) {
		super(context);
		// 默认开启循环
		isLoop = true;
		initPaints();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PickerView);
		isLoop = typedArray.getBoolean(0, true);
		typedArray.recycle();
		initPaints();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		selectListener = listener;
	}

	private void notifySelected() {
		if (selectListener != null) {
			selectListener.onSelect(data.get(currentIndex));
		}
	}

	/**
	 * The initial centre is a quarter of the way down the list, so 12 items start at index 3.
	 */
	public void setData(List<String> data) {
		this.data = data;
		//默认选中字
		currentIndex = data.size() / 4;
		invalidate();
	}

	/**
	 * In loop mode the list is rotated until the chosen item sits at index size / 2. With 10
	 * items, selecting 8 gives a distance of -3, so three first-to-end moves leave it at index 5.
	 * Without loop, the index is used as given.
	 */
	public void setSelected(int selected) {
		currentIndex = selected;
		if (isLoop) {
			int distance = data.size() / 2 - currentIndex;
			if (distance < 0) {
				for (int i = 0; i < -distance; i++) {
					moveFirstToEnd();
					currentIndex--;
				}
			} else if (distance > 0) {
				for (int i = 0; i < distance; i++) {
					moveLastToStart();
					currentIndex++;
				}
			}
		}
		invalidate();
	}

	/**
	 * Selects the first item equal to the text, and changes nothing when none matches.
	 */
	public void setSelected(String selectedItem) {
		for (int k = 0; k < data.size(); k++) {
			if (data.get(k).equals(selectedItem)) {
				setSelected(k);
				break;
			}
		}
	}

	private void moveFirstToEnd() {
		if (isLoop) {
			String first = data.get(0);
			data.remove(0);
			data.add(first);
		}
	}

	private void moveLastToStart() {
		if (isLoop) {
			String last = data.get(data.size() - 1);
			data.remove(data.size() - 1);
			data.add(0, last);
		}
	}

	/**
	 * Text sizes follow the measured height: 700 px gives a maximum of 100 and a minimum of about
	 * 45.5. Drawing waits for this first measure.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		// 按照View的高度计算字体大小
		maxTextSize = viewHeight / 7.0f;
		minTextSize = maxTextSize / 2.2f;
		measured = true;
		invalidate();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		timer = new Timer();
		data = new ArrayList<>();
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setColor(getResources().getColor(R.color.theme_color_purple));

		unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unselectedPaint.setStyle(Paint.Style.FILL);
		unselectedPaint.setTextAlign(Paint.Align.CENTER);
		unselectedPaint.setColor(unselectedColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (measured) {
			drawContent(canvas);
		}
	}

	private void drawContent(Canvas canvas) {
		float scale = computeScale(viewHeight / 4.0f, moveOffset);

		float size = minTextSize + (maxTextSize - minTextSize) * scale;
		selectedPaint.setTextSize(size);
		selectedPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		canvas.drawText(data.get(currentIndex), (float) (viewWidth / 2.0), (float) ((float) (viewHeight / 2.0 + moveOffset) - (selectedPaint.getFontMetricsInt().bottom / 2.0 + selectedPaint.getFontMetricsInt().top / 2.0)), selectedPaint);
		for (int i = 1; (currentIndex - i) >= 0; i++) {
			drawItem(canvas, i, -1);
		}
		for (int i = 1; (currentIndex + i) < data.size(); i++) {
			drawItem(canvas, i, 1);
		}
	}

	private void drawItem(Canvas canvas, int position, int direction) {
		// Distance from the centre is one spacing per position, plus or minus the current drag
		// offset depending on the side.
		float moveLength = minTextSize * 2.8f * position + direction * moveOffset;
		float scale = computeScale(viewHeight / 4.0f, moveLength);
		float size = minTextSize + (maxTextSize - minTextSize) * scale;
		unselectedPaint.setTextSize(size);
		unselectedPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));
		canvas.drawText(data.get(currentIndex + position * direction), (float) (viewWidth / 2.0), (float) ((float) (viewHeight / 2.0 + direction * moveLength) - (unselectedPaint.getFontMetricsInt().bottom / 2.0 + unselectedPaint.getFontMetricsInt().top / 2.0)), unselectedPaint);
	}

	/**
	 * Parabolic falloff clamped at 0. With a height of 700, centreY is 175, and one spacing of
	 * about 127 gives 1 - 0.727^2, roughly 0.47.
	 */
	private float computeScale(float centerY, float moveY) {
		float value = (float) (1.0 - Math.pow(moveY / centerY, 2));
		return value < 0 ? 0 : value;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				moveOffset = event.getY() - lastTouchY + moveOffset;
				// Dragging down past half a spacing brings the previous item to the centre. In
				// loop mode the list rotates and the index stays; without loop, the index drops.
				// At the first item without loop, the offset just keeps following the finger.
				if (moveOffset > minTextSize * 2.8f / 2.0f) {
					if (isLoop || currentIndex != 0) {
						if (!isLoop) {
							currentIndex--;
						}
						moveLastToStart();
						moveOffset = moveOffset - minTextSize * 2.8f;
					} else {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
				} else if (moveOffset < minTextSize * -2.8f / 2.0f) {
					// The upward shift is refused whenever the centre is the last index, in either
					// mode.
					if (currentIndex != data.size() - 1) {
						if (!isLoop) {
							currentIndex++;
						}
						moveFirstToEnd();
						moveOffset = moveOffset + minTextSize * 2.8f;
					} else {
						lastTouchY = event.getY();
						invalidate();
						return true;
					}
				}
				lastTouchY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				onActionUp(event);
				break;
		}
		return true;
	}

	private void onActionDown(MotionEvent event) {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		lastTouchY = event.getY();
	}

	private void onActionUp(MotionEvent event) {
		// A release with no offset starts no animation and sends no selection callback.
		if (Math.abs(moveOffset) < 0.0001) {
			moveOffset = 0;
			return;
		}
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
		scrollTask = new SmoothScrollTask(handler);
		if (timer == null) {
			timer = new Timer();
		}
		// Starts at once and repeats every 10 ms on the Timer's thread. The timer is recreated
		// here if detaching cancelled it.
		timer.schedule(scrollTask, 0, 10);
	}

	/**
	 * 平滑滚动的实现
	 */
	class SmoothScrollTask extends TimerTask {

		/**
		 * The task only posts a message, so all offset changes and invalidation run on the
		 * Handler's thread.
		 */
		Handler handler;

		public SmoothScrollTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each tick moves the offset 10 px toward zero, and below 10 it snaps to 0: 35, 25,
			// 15, 5, then 0. The listener fires once, because later queued ticks find scrollTask
			// already null.
			if (Math.abs(moveOffset) < 10) {
				moveOffset = 0;
				if (scrollTask != null) {
					scrollTask.cancel();
					scrollTask = null;
					notifySelected();
				}
			} else {
				moveOffset = moveOffset - moveOffset / Math.abs(moveOffset) * 10;
			}
			invalidate();
		}

	};

	private boolean canScroll = true;

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With scrolling off, touches are refused here and never reach onTouchEvent.
		if (canScroll) {
			return super.dispatchTouchEvent(event);
		}
		return false;
	}

	public void setIsLoop(boolean loop) {
		isLoop = loop;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scrollTask = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public interface OnSelectListener {
		void onSelect(String text);
	}
}
