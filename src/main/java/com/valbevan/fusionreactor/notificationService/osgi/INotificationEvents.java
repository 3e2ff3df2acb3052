/*
 * Defines the event topic for newly created notifications and the keys of that event's properties;
 * BannerServiceImpl subscribes to this topic and reads only the notification key, casting its
 * value to INotification.
 */
package com.valbevan.fusionreactor.notificationService.osgi;

/**
 * Class holding notification events
 */
public class INotificationEvents
{
	/**Event when a new notification created*/
	static public final String EVT_CORE_NOTIFICATION_NEW = "com/valbevan/fusionreactor/core/notifications/new";
	
	static public final String EVT_CORE_NOTIFICATION_NEW__MESSAGE = "message";
	static public final String EVT_CORE_NOTIFICATION_NEW__TITLE = "title";
	static public final String EVT_CORE_NOTIFICATION_NEW__SEVERITY = "severity";
	static public final String EVT_CORE_NOTIFICATION_NEW__ID = "id";
	static public final String EVT_CORE_NOTIFICATION_NEW__CREATED = "created";
	static public final String EVT_CORE_NOTIFICATION_NEW__NOTIFICATION = "notification";
	

}
