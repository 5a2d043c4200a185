package com.nearme.wappay.util;

/**
 * Switches of the wap-pay screens.
 */
public class Constants {
	/** Logs the pay steps; set from GameCenterSettings.isDebugModel. */
	public static boolean Debug = false;
	/** Set when a pay plugin screen has ended its payment, whatever the outcome. */
	public static boolean isPayFinished = false;
}
