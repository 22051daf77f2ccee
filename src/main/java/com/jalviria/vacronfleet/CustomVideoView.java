package com.jalviria.vacronfleet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that tells its listener when it starts or pauses, so the main window drives the others. */
public class CustomVideoView extends VideoView {

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}

	private PlayPauseListener listener;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		this.listener = listener;
	}

	/**
	 * The listener runs after the VideoView call returns, for pause as well. With no listener set,
	 * both behave as plain VideoView.
	 */
	@Override
	public void start() {
		super.start();
		if (listener != null) {
			listener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (listener != null) {
			listener.onPause();
		}
	}
}
