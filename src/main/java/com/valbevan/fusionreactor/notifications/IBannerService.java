package com.valbevan.fusionreactor.notifications;

/**
 * Picks the banner to show.
 */
public interface IBannerService
{
	/**
	 * @return the banner to show, or null
	 */
	INotification getBanner();

	/**
	 * Marks the banner that getBanner returns as seen.
	 */
	void clearBanner();
}
