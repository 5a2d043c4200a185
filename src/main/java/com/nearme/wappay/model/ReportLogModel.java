package com.nearme.wappay.model;

/**
 * One step of a payment for the pay log: the screen and what happened there.
 */
public class ReportLogModel {
	public final String page;
	public final String action;

	public ReportLogModel(String page, String action) {
		this.page = page;
		this.action = action;
	}
}
