package com.valbevan.fusionreactor.notifications;

import java.util.UUID;

/**
 * A notification as kept by the notification manager.
 */
public interface INotification
{
	/**
	 * Told of each change of a notification's state.
	 */
	interface INotificationCallback
	{
		enum ENotificationState
		{
			READ, NOTREAD, REMOVED
		}

		void stateChange(ENotificationState oldState, ENotificationState newState);
	}

	UUID getNotificationId();

	String getTitle();

	String getMessage();

	short getSeverity();

	boolean isDismissable();

	INotificationSource getSource();

	long getCreated();

	/**
	 * @return the time it was seen, or -1 while unseen
	 */
	long getSeen();

	void setSeen(long time);

	/**
	 * Marks it seen now, or unseen.
	 */
	void setSeen(boolean seen);

	boolean isSeen();

	boolean isBanner();

	int getBannerPriority();

	/**
	 * @return the callback, or null
	 */
	INotificationCallback getCallback();

	boolean suppressLogging();

	/**
	 * Called once the notification is listed.
	 */
	void postRegistration();

	/**
	 * Called before the notification is removed, with the reason.
	 */
	void preDeletion(String reason);
}
