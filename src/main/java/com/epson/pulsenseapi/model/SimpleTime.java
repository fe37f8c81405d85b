/*
 * Mutable holder for hour, minute and second with no range checks; all three stay zero until their
 * setters run.
 */
package com.epson.pulsenseapi.model;

/**
 * Plain holder for a time: hour, minute and second.
 */
public class SimpleTime {

	private int hour;
	private int minute;
	private int second;

	public SimpleTime() {

	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
