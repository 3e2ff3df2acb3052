/*
 * Holds a notification's text, severity, dismissability and source, all fixed at construction,
 * along with a random ID and a creation time stamped when the object is built. The only mutable
 * state is the seen time, where -1 means unseen. The shorter constructors chain to the
 * five-argument one. The banner, callback, logging and lifecycle hooks return neutral values, so a
 * subclass overrides only the ones it needs, as the tests do with anonymous subclasses.
 */
package com.valbevan.fusionreactor.notifications;

import java.util.UUID;

/**
 * A plain notification. A subclass overrides the hooks for a banner, a callback or a quiet
 * notification.
 */
public class DefaultNotification implements INotification
{
	/** Severity levels, rising with severity. */
	public static final short SEVERITY_INFO = 0;
	/**
	 * decodeSeverity maps each of these three codes to its name.
	 */
	public static final short SEVERITY_WARNING = 1;
	public static final short SEVERITY_ERROR = 2;

	/**
	 * Each instance gets its own random UUID, so two notifications with the same text still differ
	 * by ID.
	 */
	private final UUID notificationId = UUID.randomUUID();
	/**
	 * Wall-clock milliseconds at construction; a subclass may report a different value through
	 * getCreated.
	 */
	private final long created = System.currentTimeMillis();
	private final String title;
	private final String message;
	private final short severity;
	private final boolean dismissable;
	private final INotificationSource source;
	/**
	 * -1 means unseen and any other value is the seen time, so setSeen(0L) counts as seen and
	 * setSeen(-1L) makes it unseen again.
	 */
	private long seen = -1;

	public DefaultNotification(String title, String message, short severity, boolean dismissable, INotificationSource source)
	{
		this.title = title;
		this.message = message;
		this.severity = severity;
		this.dismissable = dismissable;
		this.source = source;
	}

	public DefaultNotification(String title, String message, INotificationSource source)
	{
		// Defaults to INFO severity and dismissable.
		this(title, message, SEVERITY_INFO, true, source);
	}

	public DefaultNotification(String title, String message, boolean dismissable, INotificationSource source)
	{
		this(title, message, SEVERITY_INFO, dismissable, source);
	}

	/**
	 * @return the level's name for log lines
	 */
	public static String decodeSeverity(short severity)
	{
		// A code outside the three levels, such as 3 or -1, yields "UNKNOWN" instead of throwing.
		switch (severity)
		{
			case SEVERITY_INFO:
				return "INFO";
			case SEVERITY_WARNING:
				return "WARNING";
			case SEVERITY_ERROR:
				return "ERROR";
			default:
				return "UNKNOWN";
		}
	}

	public UUID getNotificationId()
	{
		return notificationId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		return message;
	}

	public short getSeverity()
	{
		return severity;
	}

	public boolean isDismissable()
	{
		return dismissable;
	}

	public INotificationSource getSource()
	{
		return source;
	}

	public long getCreated()
	{
		return created;
	}

	public long getSeen()
	{
		return seen;
	}

	public void setSeen(long time)
	{
		this.seen = time;
	}

	public void setSeen(boolean seen)
	{
		// true stamps the current time; false resets to the -1 unseen marker.
		this.seen = seen ? System.currentTimeMillis() : -1;
	}

	public boolean isSeen()
	{
		// Goes through getSeen, so a subclass that overrides getSeen also changes this result.
		return getSeen() != -1;
	}

	/**
	 * The hooks from here to the end mean not a banner, priority 0, no callback (null), logging
	 * not suppressed, and no-op lifecycle calls.
	 */
	public boolean isBanner()
	{
		return false;
	}

	public int getBannerPriority()
	{
		return 0;
	}

	public INotificationCallback getCallback()
	{
		return null;
	}

	public boolean suppressLogging()
	{
		return false;
	}

	public void postRegistration()
	{
	}

	public void preDeletion(String reason)
	{
	}
}
