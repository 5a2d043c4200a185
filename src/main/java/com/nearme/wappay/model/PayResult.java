package com.nearme.wappay.model;

/**
 * The charge a pay screen is working on: its amount in hundredths of a Kebi.
 */
public class PayResult {
	public final int amount;

	public PayResult(int amount) {
		this.amount = amount;
	}
}
