/*
 * Mutable holder for year, month and day with no range checks; all three stay zero until their
 * setters run.
 */
package com.epson.pulsenseapi.model;

/**
 * Plain holder for a date: year, month and day.
 */
public class SimpleDate {

	private int year;
	private int month;
	private int day;

	public SimpleDate() {

	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
