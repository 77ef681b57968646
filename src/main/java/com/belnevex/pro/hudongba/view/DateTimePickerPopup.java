/*
 * Shows a full-screen popup with five wheels (year, month, day, hour, minute) for picking a date
 * and time, either as one value or as a start and end pair. The constructor inflates the layout,
 * sets the wheels from an optional date string through initWithDate and initWheels, wires the
 * buttons and a touch-to-close area, and slides the menu in. Confirming builds a "yyyy-MM-dd
 * HH:mm" string from the wheel positions. In range mode, the first confirm stores the start and
 * the second appends "~" and the end. Results reach the ClickCallback through a Handler message
 * delayed 300 ms to match the 300 ms exit animation, and a second delayed message dismisses the
 * window.
 */
package com.belnevex.pro.hudongba.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.StringUtils;
import com.belnevex.pro.hudongba.view.wheelview.NumericWheelAdapter;
import com.belnevex.pro.hudongba.view.wheelview.OnWheelChangedListener;
import com.belnevex.pro.hudongba.view.wheelview.WheelView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 活动发布时间弹层
 *
 */
public class DateTimePickerPopup extends PopupWindow implements View.OnClickListener {
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minsWheel;

	/**
	 * The year wheel's first item and the offset between wheel index and year, so index 124 means
	 * 2024; initWithDate also adds it to Date.getYear(), which counts years from 1900.
	 */
	private int minYear = 1900;
	private int maxYear = 2100;

	/**
	 * Message codes for the handler below: one closes the window after the exit animation, the
	 * other delivers a confirmed result to the listener.
	 */
	protected final int MSG_DISMISS = 1212;
	protected final int MSG_CLICK = 1213;

	/**
	 * Empty until the first confirm in range mode, then holds the start string, and finally
	 * "start~end".
	 */
	private String selectedRange;//存储区间时间的第一个时间

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISMISS:
				DateTimePickerPopup.this.dismiss();
				break;
			case MSG_CLICK:
				View v = (View) msg.obj;
				listener.onClick(v);
				break;
			}
		}
	};
	private ClickCallback listener;  //监听
	private View contentView;   //内容view
	private boolean rangeMode;  //是否为区间时间
	private Context context;
	private ImageView bgImage;
	private LinearLayout menuLayout;
	private TextView titleView;

	public String startLabel = "活动开始时间";
	public String endLabel = "活动结束时间";

	/**
	 * Only resets selectedRange; no views are inflated, so the wheels and titleView stay null in
	 * this instance.
	 */
	public DateTimePickerPopup() {
		selectedRange = "";
	}


	/**
	 * A null or empty date, or one CommonUtils.parseDateTime rejects, leaves the wheels at the
	 * current time.
	 */
	public DateTimePickerPopup(Context _context,ClickCallback listener,String date) {
		super(_context);
		selectedRange= "";
		context = _context;
		this.listener = listener;
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_bank_name_dialog, null);
		bgImage = (ImageView)contentView.findViewById(R.id.iv_pop_bg);
		menuLayout = (LinearLayout)contentView.findViewById(R.id.layout_menu);
		titleView = (TextView)contentView.findViewById(R.id.tv_title);
		initWithDate(date,contentView);
		cancelButton = (TextView) this.contentView.findViewById(R.id.btn_datetime_cancel);
		sureButton = (TextView) this.contentView.findViewById(R.id.btn_datetime_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		// 设置PopupWindow对象的View
		setContentView(contentView);
		//设置输入法显示模式
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置PopupWindow宽高
		setWidth(LayoutParams.MATCH_PARENT);
		// Because the window fills the screen, outside touches never happen, and closing on a
		// background tap is handled by the touch listener below.
		setHeight(LayoutParams.MATCH_PARENT);
		// 设置PopupWindow是否可获得比焦点
		setFocusable(true);
		//设置PopupWindow是否点击窗口外关闭窗口
		setOutsideTouchable(false);
		// 设置背景
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The menu's top edge in contentView coordinates; an ACTION_DOWN above it lands on
				// the dimmed background and closes the popup, and returning true consumes every
				// touch.
				int height = contentView.findViewById(R.id.layout_menu).getTop();
				int y = (int) arg1.getY();
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < height) {
						animateOut();
					}
				}
				return true;
			}
		});
		animateIn();
	}

	private TextView cancelButton;
	private TextView sureButton;

	@Override
	public void onClick(View v) {
		// Obtained before the switch; on cancel it is never sent.
		Message message = handler.obtainMessage(MSG_CLICK);
		message.obj = v;
		switch (v.getId()) {
			case R.id.btn_datetime_cancel:
				animateOut();
				break;
			case R.id.btn_datetime_sure:
				String dateTimeString = getDateTimeString();

				//区间时间特殊处理
				if (!rangeMode) {
					//如果不是区间时间的处理
					v.setTag(dateTimeString);
					// Queued before animateOut's MSG_DISMISS with the same 300 ms delay, so the
					// listener is called as the slide-down ends and before the window is
					// dismissed.
					handler.sendMessageDelayed(message, 300);

					//隐藏
					animateOut();
				} else {
					// First confirm in range mode: store the start, replay the slide-in and switch
					// the title to endLabel; the wheels keep their positions, so the end picker
					// starts at the start value.
					if (StringUtils.isEmpty(selectedRange)) {
						//拼接字符串
						slideMenuIn();
						selectedRange += dateTimeString;
						//设置标题
						titleView.setText(endLabel);
						titleView.setTextColor(context.getResources().getColor(R.color.end_data_text_color));
					} else {
						//结束时间不能早于开始时间
						if (CommonUtils.isDateAfter(selectedRange, dateTimeString, "yyyy-MM-dd HH:mm")) {
							//拼接字符串
							selectedRange += "~";
							// The pair is accepted only when CommonUtils.isDateAfter approves it
							// for the "yyyy-MM-dd HH:mm" pattern that getDateTimeString produces.
							selectedRange += dateTimeString;

							animateOut();

							v.setTag(selectedRange);
							handler.sendMessageDelayed(message, 300);
						} else {
							// selectedRange still holds only the start, so the user can move the
							// wheels and confirm again.
							CommonUtils.showToast(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT);
						}
					}
				}
				break;
		}
	}



	/**
	 *
	 * @Description 设置时间为传递过来的date
	 * @param date
	 * @param view
	 *
	 */
	public void initWithDate(String date, View view) {
		// Defaults to now; only year, month, day, hour and minute are read later.
		Calendar calendar = Calendar.getInstance();
		if (!CommonUtils.isNullOrEmpty(date)) {
			Date ddateTime = CommonUtils.parseDateTime(date);
			if (ddateTime != null) {
				// The deprecated Date getters count years from 1900 and months from 0, matching
				// Calendar.MONTH; for 2024-03-05, getYear() is 124, and 124 + 1900 gives 2024.
				calendar.set(Calendar.YEAR, ddateTime.getYear() + this.minYear);
				calendar.set(Calendar.MONTH, ddateTime.getMonth());
				calendar.set(Calendar.DATE, ddateTime.getDate());
				calendar.set(Calendar.HOUR_OF_DAY, ddateTime.getHours());
				calendar.set(Calendar.MINUTE, ddateTime.getMinutes());
			}
		}
		initWheels(calendar, view);
	}

	/**
	 *
	 * @Description 初始化年月日时分滚轮
	 * @param calendar
	 * @param view
	 *
	 */
	private void initWheels(Calendar calendar, View view) {
		// c_month is 0-based and maps straight to a month wheel index; c_day is 1-based, hence
		// c_day - 1 below.
		int c_year = calendar.get(Calendar.YEAR);
		int c_month = calendar.get(Calendar.MONTH);
		int c_day = calendar.get(Calendar.DAY_OF_MONTH);
		int c_hour = calendar.get(Calendar.HOUR_OF_DAY);
		int c_mins = calendar.get(Calendar.MINUTE);

		//大月
		String[] monthArr_1 = {"1","3","5","7","8","10","12"};
		// 小月
		String[] monthArr_2 = {"4","6","9","11"};

		// Month numbers are stored 1-based as strings, so every check compares against
		// String.valueOf(month index + 1).
		final List<String> monthList_1 = Arrays.asList(monthArr_1);
		final List<String> monthList_2 = Arrays.asList(monthArr_2);

		yearWheel = (WheelView) view.findViewById(R.id.year);
		yearWheel.setAdapter(new NumericWheelAdapter(this.minYear, this.maxYear));
		yearWheel.setCyclic(true);
		yearWheel.setOptionEnabled(true);
		yearWheel.setVisibleItems(5);
		yearWheel.setLabel("年");
		// Index is the year minus minYear, e.g. 2024 → 124.
		yearWheel.setCurrentItem(c_year - this.minYear);

		monthWheel = (WheelView) view.findViewById(R.id.month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setCyclic(true);
		monthWheel.setOptionEnabled(true);
		monthWheel.setVisibleItems(5);
		monthWheel.setLabel("月");
		monthWheel.setCurrentItem(c_month);

		dayWheel = (WheelView) view.findViewById(R.id.day);
		dayWheel.setCyclic(true);

		dayWheel.setOptionEnabled(true);
		dayWheel.setVisibleItems(5);
		//月份加1当大月的时候传31
		if (monthList_1.contains(String.valueOf(c_month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		}
		//月份加1当小月的时候传30
		else if (monthList_2.contains(String.valueOf(c_month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		}
		else if ((c_year % 4 == 0 && c_year % 100 != 0)|| c_year % 400 == 0) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		}
		else {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setLabel("日");
		// The day wheel's length was fixed just above, so c_day - 1 is within it.
		dayWheel.setCurrentItem(c_day - 1);

		hourWheel = (WheelView) view.findViewById(R.id.hour);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setCyclic(true);
		hourWheel.setOptionEnabled(true);
		hourWheel.setVisibleItems(5);
		hourWheel.setLabel("时");
		hourWheel.setCurrentItem(c_hour);

		minsWheel = (WheelView) view.findViewById(R.id.mins);
		// "%02d" shows minutes as 00–59, matching the two-digit output of getDateTimeString.
		minsWheel.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		minsWheel.setCyclic(true);
		minsWheel.setOptionEnabled(true);
		minsWheel.setVisibleItems(5);
		minsWheel.setLabel("分");
		minsWheel.setCurrentItem(c_mins);

		// Rebuilds the day adapter for the selected month and new year, then clamps the day to the
		// new length; e.g. 29 Feb 2024 moved to 2023 becomes index 27, the 28th. The 31-day branch
		// needs no clamp.
		OnWheelChangedListener yearWheellistener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,int newValue) {
				int n_year = newValue + DateTimePickerPopup.this.minYear;
				int n_day = dayWheel.getCurrentItem() + 1;
				int n_month = monthWheel.getCurrentItem() + 1;
				//当选中月份是大月的时候传31
				if (monthList_1.contains(String.valueOf(n_month))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				}
				//当选中的月份是小月传30
				else if (monthList_2.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					if (n_day > 30) {
						dayWheel.setCurrentItem(29);
					}
				}
				else if ((n_year % 4 == 0 && n_year % 100 != 0)|| n_year % 400 == 0) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					if (n_day > 29) {
						dayWheel.setCurrentItem(28);
					}
				}
				else {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					if (n_day > 28) {
						dayWheel.setCurrentItem(27);
					}
				}
			}
		};

		// Same rebuild for a month change, using the year wheel's current year; e.g. 31 January
		// moved to April gives n_day 31 > 30, so the day becomes index 29, the 30th.
		OnWheelChangedListener monthWheellistener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,int newValue) {
				int n_month = newValue + 1;
				int n_day = dayWheel.getCurrentItem() + 1;
				//当选中月份是大月的时候传31
				if (monthList_1.contains(String.valueOf(n_month))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				}
				//当选中的月份是小月传30
				else if (monthList_2.contains(String.valueOf(n_month))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					if (n_day > 30) {
						dayWheel.setCurrentItem(29);
					}
				}
				else if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem()
						+ minYear) % 100 != 0)
						|| (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					if (n_day > 29) {
						dayWheel.setCurrentItem(28);
					}
				}
				else {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
					if (n_day > 28) {
						dayWheel.setCurrentItem(27);
					}
				}
			}
		};

		// Only year and month affect the day count; the day, hour and minute wheels need no
		// listeners.
		yearWheel.addChangingListener(yearWheellistener);
		monthWheel.addChangingListener(monthWheellistener);

		// 设置字体大小
		int textSize = (int)context.getResources().getDimension(R.dimen.time_dialog_text_size);
		// Set after the adapters, straight on each wheel's field, from one dimension resource.
		minsWheel.textSize = textSize;
		hourWheel.textSize = textSize;
		dayWheel.textSize = textSize;
		monthWheel.textSize = textSize;
		yearWheel.textSize = textSize;
	}

	/**
	 * Slides the menu up from one of its own heights below into place over 300 ms while the
	 * background image fades in.
	 */
	private void animateIn()
	{
		menuLayout.setVisibility(View.VISIBLE);
		AnimationSet slideAnimationSet = new AnimationSet(true);
		TranslateAnimation slideAnimationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0);
		slideAnimationUp.setDuration(300);
		slideAnimationSet.addAnimation(slideAnimationUp);
		menuLayout.startAnimation(slideAnimationSet);


		//底部背景
		bgImage.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0,1);
		alpha.setDuration(300);
		animationSet.addAnimation(alpha);
		bgImage.startAnimation(alpha);
	}

	//弹窗滑动
	private void slideMenuIn() {
		// The same slide-up as animateIn without the background fade; it is used between the start
		// and end picks while the background stays dimmed.
		menuLayout.setVisibility(View.VISIBLE);
		AnimationSet slideAnimationSet = new AnimationSet(true);
		TranslateAnimation slideAnimationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0);
		slideAnimationUp.setDuration(300);
		slideAnimationSet.addAnimation(slideAnimationUp);
		menuLayout.startAnimation(slideAnimationSet);
	}

	/**
	 * Slides the menu down and fades the background over 300 ms, then dismisses through the
	 * handler so the window is not removed mid-animation.
	 */
	private void animateOut()
	{
		//底部动画
		AnimationSet slideAnimationSet = new AnimationSet(true);
		TranslateAnimation slideAnimationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.0f);
		slideAnimationDown.setDuration(300);
		slideAnimationSet.addAnimation(slideAnimationDown);
		menuLayout.startAnimation(slideAnimationSet);

		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		alpha.setDuration(300);
		animationSet.addAnimation(alpha);
		bgImage.startAnimation(alpha);

		handler.sendEmptyMessageDelayed(MSG_DISMISS, 300);
	}

	/**
	 * Call after construction and before the first confirm; it sets the start title only when
	 * enabling and does not clear selectedRange.
	 */
	public void setRangeMode(boolean rangeMode) {
		this.rangeMode = rangeMode;

		//区间模式下显示开始时间标题
		if(this.rangeMode) {
			titleView.setText(startLabel);
			titleView.setTextColor(context.getResources().getColor(R.color.theme_color_one));
		}
	}

	/**
	 * Uses the same colour as the range-mode start title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setTextColor(context.getResources().getColor(R.color.theme_color_one));
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm" from wheel indexes: year index 124, month 2, day 4, hour 9 and
	 * minute 5 give "2024-03-05 09:05", padded by DecimalFormat "00".
	 */
	private String getDateTimeString() {
		StringBuilder sb = new StringBuilder();
		DecimalFormat df = new DecimalFormat("00");
		sb.append(yearWheel.getCurrentItem() + this.minYear).append("-")
				.append(df.format(monthWheel.getCurrentItem() + 1)).append("-")
				.append(df.format(dayWheel.getCurrentItem() + 1)).append(" ")
				.append(df.format(hourWheel.getCurrentItem())).append(":")
				.append(df.format(minsWheel.getCurrentItem()));
		return sb.toString();
	}

}
