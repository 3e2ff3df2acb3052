package com.valbevan.fusionreactor.notificationService.osgi;

/**
 * Interface fields are implicitly public, static and final. Each ID must stay distinct from the
 * others, because a source is told apart by its ID string.
 */
public interface IFusionReactorNotificationSources
{
	/**
	 * UUID used in Notification Source,
	 * this uniquely identifies this source as Configured In This Bundle.
	 */
	static final String REQUEST_SOURCE_UUID = "e4d8dbf0-60fb-11e0-80e3-0800200c9a66";

	/**
	 * UUID used in Notification Source,
	 * this uniquely identifies this source as Configured In This Bundle.
	 */
	static final String RESOURCE_SOURCE_UUID = "cd716060-6112-11e0-80e3-0800200c9a66";
	
	/**
	 * UUID used in Notification Source,
	 * this uniquely identifies this source as Configured In This Bundle.
	 */
	static final String INSTANCE_MANAGER_SOURCE_UUID = "49e3a9b0-a25d-11e0-8264-0800200c9a66";
	
	/**
	 * UUID used in Notification Source,
	 * this uniquely identifies this source as Configured In This Bundle.
	 */
	static final String FRAPI_SOURCE_UUID = "30f318f0-3c4a-11e1-b86c-0800200c9a66";
}
