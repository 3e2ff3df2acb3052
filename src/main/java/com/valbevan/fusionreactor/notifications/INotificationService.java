/*
 * Creates notifications, registers them and hands out the manager that keeps the list. Each of the
 * three factory signatures comes in two forms: one takes an INotificationSource, and the other
 * takes a source name and ID as plain strings. The integration test shows that a notification
 * built from a name and ID exposes a source that can be reused for later notifications.
 */
package com.valbevan.fusionreactor.notifications;

/**
 * Creates notifications and hands out the notification manager.
 */
public interface INotificationService
{
	INotification getNotification(String title, String message, short severity, boolean dismissable, INotificationSource source);

	INotification getNotification(String title, String message, INotificationSource source);

	INotification getNotification(String title, String message, boolean dismissable, INotificationSource source);

	INotification getNotification(String title, String message, short severity, boolean dismissable, String name, String id);

	INotification getNotification(String title, String message, String name, String id);

	INotification getNotification(String title, String message, boolean dismissable, String name, String id);

	void registerNotification(INotification notification);

	void deregisterNotification(INotification notification);

	INotificationManager getManagerInstance();
}
