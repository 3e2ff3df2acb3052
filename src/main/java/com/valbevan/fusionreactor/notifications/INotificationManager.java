package com.valbevan.fusionreactor.notifications;

import java.util.List;

/**
 * Keeps the list of current notifications.
 */
public interface INotificationManager
{
	void registerNotification(INotification notification);

	void deregisterNotification(INotification notification);

	List<INotification> getNotificationList();
}
