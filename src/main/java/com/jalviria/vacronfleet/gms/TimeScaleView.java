package com.jalviria.vacronfleet.gms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The one-day time ruler of playback: the hours and the recorded parts of the day slide under a
 * fixed indicator in the middle. Dragging reports the time at the indicator; moving it from code
 * reports nothing.
 */
public class TimeScaleView extends View {

	public interface OnScrollListener {
		void onScroll(int hour, int minute, int second);

		void onScrollFinish(int hour, int minute, int second);
	}

	public interface OnChangDateListener {
		void setDateChang(String time);
	}

	public interface OnChangDateUPListener {
		void setDateChangUP(String time);
	}

	/** A recorded part of the day, by its start and end time of day. */
	public static class TimePart {
		final int start;
		final int end;

		public TimePart(int sHour, int sMin, int sSec, int eHour, int eMin, int eSec) {
			// Seconds of the day: 1:30:15 gives 5415.
			start = sHour * 3600 + sMin * 60 + sSec;
			end = eHour * 3600 + eMin * 60 + eSec;
		}
	}

	static final int DAY = 24 * 3600;
	/** Seconds of the day one pixel stands for: an hour is 120 pixels. */
	static final int SECONDS_PER_PX = 30;

	private final List<TimePart> parts = new ArrayList<TimePart>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnScrollListener scrollListener;
	private OnChangDateListener changListener;
	private OnChangDateUPListener changUPListener;
	/** The time of day at the indicator, in seconds. */
	private int seconds;
	private float lastX;

	public TimeScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnChangDateListener(OnChangDateListener listener) {
		changListener = listener;
	}

	public void setOnChangUPDateListener(OnChangDateUPListener listener) {
		changUPListener = listener;
	}

	public void addTimePart(List<TimePart> list) {
		parts.addAll(list);
		invalidate();
	}

	public void setInitMoveDate(int secondsOfDay) {
		moveTo(secondsOfDay);
	}

	public void reSetMoveDate(int secondsOfDay) {
		moveTo(secondsOfDay);
	}

	private void moveTo(int secondsOfDay) {
		// Clamped to 0 .. DAY, so the indicator can rest on 24:00 at the far end.
		seconds = Math.max(0, Math.min(DAY, secondsOfDay));
		invalidate();
	}

	private float x(int secondsOfDay) {
		// Pixel of a time of day. In a 720 px view with the indicator at 12:00, 13:00 lies at 360
		// + 3600 / 30 = 480.
		return getWidth() / 2f + (secondsOfDay - seconds) / (float) SECONDS_PER_PX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
		paint.setColor(Color.rgb(0x40, 0xA0, 0x40));
		for (TimePart part : parts) {
			// a part that crosses midnight runs to the end of this day
			canvas.drawRect(x(part.start), height / 2f, x(part.end < part.start ? DAY : part.end), height, paint);
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 4f);
		for (int hour = 0; hour <= 24; hour++) {
			float x = x(hour * 3600);
			canvas.drawLine(x, height / 2f, x, height, paint);
			canvas.drawText(String.format(Locale.ROOT, "%02d:00", hour), x + 2, height / 3f, paint);
		}
		paint.setColor(Color.RED);
		canvas.drawRect(getWidth() / 2f - 1, 0, getWidth() / 2f + 2, height, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			// Keeps a scrolling parent from taking the drag away once it starts here.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// the day moves with the finger, so a drag to the right brings an earlier time
			moveTo(seconds - Math.round((event.getX() - lastX) * SECONDS_PER_PX));
			// Each move counts from the previous one, so 4 px to the right takes the time back 4 *
			// 30 = 120 s.
			lastX = event.getX();
			if (scrollListener != null) {
				// The hour reads 24 only at the DAY limit, where minute and second are 0.
				scrollListener.onScroll(seconds / 3600, seconds / 60 % 60, seconds % 60);
			}
			if (changListener != null) {
				changListener.setDateChang(time());
			}
			return true;
		// Finishing is reported on CANCEL as well as UP, with the last time reached.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrollListener != null) {
				scrollListener.onScrollFinish(seconds / 3600, seconds / 60 % 60, seconds % 60);
			}
			if (changUPListener != null) {
				changUPListener.setDateChangUP(time());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The time at the indicator, "HH:mm:ss". */
	private String time() {
		return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
