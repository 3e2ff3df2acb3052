package com.valbevan.fusionreactor.notifications;

/**
 * The origin of a notification, told apart by its ID.
 */
public interface INotificationSource
{
	String getName();

	String getID();
}
