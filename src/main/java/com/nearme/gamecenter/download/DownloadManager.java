package com.nearme.gamecenter.download;

import java.io.File;

/**
 * The game center's downloads, as the page bridge asks about them. The host that loads the SDK
 * hands one in; without it the bridge answers that downloading is not available.
 */
public interface DownloadManager {
	/** The downloaded package file of this package name, or null. */
	File getFinishedFile(String packageName);

	boolean isDownloading(String packageName);
}
