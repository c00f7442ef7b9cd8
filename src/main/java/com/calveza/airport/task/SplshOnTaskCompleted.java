package com.calveza.airport.task;

/**
 * Callback invoked when a background task is completed.
 */
public interface SplshOnTaskCompleted {
	/**
	 * Codes passed as the from argument. The fetch tasks here pass 1 instead.
	 */
	static final int WEATHER = 10;
	static final int MAINBANNER = 12;
	static final int REGISTERDEVICE = 11;

	public void onTaskCompleted(int from);
}
