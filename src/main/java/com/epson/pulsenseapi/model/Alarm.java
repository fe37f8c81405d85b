/*
 * Plain holder for one alarm's enabled flag, weeks, hour, minute and window values, which
 * AlarmSettingModel reads from and writes to a six-byte slot; each number keeps only its low 8
 * bits when written there.
 */
package com.epson.pulsenseapi.model;

public class Alarm {

	private boolean isEnabled;
	private int weeks;
	private int hour;
	private int minute;
	private int window;

	public Alarm() {

	}
	
	public boolean isEnabled() {
		return isEnabled;
	}

	public int getWeeks() {
		return weeks;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getWindow() {
		return window;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setWindow(int window) {
		this.window = window;
	}
}
