/*
 * Keeps an in-memory list of notifications, writes a log line for each lifecycle step, posts OSGi
 * events and reports read or removed transitions to each notification's own callback. Registration
 * adds a notification not already held by reference, logs it, runs its postRegistration hook and
 * fires a new-notification event plus a refresh event. The three removal paths share one sequence:
 * log, preDeletion, remove from the list, then callback from READ or NOTREAD to REMOVED. The two
 * setSeen overloads store a seen time, with -1 meaning unread, and report the old and new read
 * state.
 */
package com.valbevan.fusionreactor.notificationService.osgi.internal;

import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.notificationService.osgi.INotificationEvents;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotification.INotificationCallback;
import com.valbevan.fusionreactor.notifications.INotification.INotificationCallback.ENotificationState;
import com.valbevan.fusionreactor.notifications.INotificationManager;
import com.valbevan.fusionreactor.notifications.INotificationSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class NotificationManager implements INotificationManager {

	/**
	 * A copy-on-write list, so the removal loops iterate a snapshot and may remove from the list
	 * without a ConcurrentModificationException; each add, set or remove copies the whole array.
	 */
	private final List<INotification> notifications = new CopyOnWriteArrayList<INotification>();

	/**
	 * Created lazily by getInstance and reset by shutdown. The constructor is public, so managers
	 * outside this field can also exist.
	 */
	private static NotificationManager instance;

	private final EventAdmin admin;
	private final IFusionLoggerService logger;
	/**
	 * Read from the "server.start.time" configuration value, or -1 without a configuration; it
	 * appears in every log line built by logString.
	 */
	private final long serverStartTime;

	public NotificationManager(EventAdmin admin, IFusionLoggerService logger, IConfiguration configuration) {
		this.admin = admin;
		this.logger = logger;
		if (configuration != null) {
			serverStartTime = configuration.getLongValue("server.start.time");
		} else {
			serverStartTime = -1;
		}

	}

	/**
	 * The arguments are used only when no instance exists; later calls return the existing manager
	 * and ignore them.
	 */
	public static synchronized NotificationManager getInstance(EventAdmin admin, IFusionLoggerService logger, IConfiguration configuration) {

		if (instance == null) {
			instance = new NotificationManager(admin, logger, configuration);

		}
		return instance;
	}

	public void clear() {
		notifications.clear();
	}

	private void log(String message) {
		if (logger != null) {
			logger.log("notification", message);
		}
	}

	@Override
	public void registerNotification(INotification notification) {
		int i;
		// Matching is by reference. A match breaks out with i below size, so the add branch is
		// skipped: registering the same object again logs nothing and fires no events.
		for (i = 0; i < notifications.size(); i++) {
			INotification existingNotification = notifications.get(i);
			if (existingNotification == notification) {
				// replace the existing notification with these properties
				notifications.set(i, notification);
				break;
			}
		}
		// i equals size only when the loop ran to the end without a match; with an empty list the
		// loop does not run and i = 0 = size, so the notification is added.
		if (i == notifications.size()) {
			// if we reached the end then we didn't match
			// so add it
			notifications.add(notification);
			if (!notification.suppressLogging()) {
				log(logString(notification, "CREATED"));
			}
			// Runs after the notification is in the list and logged, and before any event is
			// posted.
			notification.postRegistration();
			fireEvent(notification);
		}
	}

	@Override
	public void deregisterNotification(INotification notification) {
		deregisterNotification(notification, false);
	}

	/**
	 * user only changes the reason passed to preDeletion; the log line is written with
	 * DELETED-INTERNAL either way.
	 */
	public void deregisterNotification(INotification notification, boolean user) {
		Iterator<INotification> iter = notifications.iterator();
		while (iter.hasNext()) {
			INotification candidate = iter.next();
			if (candidate == notification) {
				log(logString(notification, "DELETED-INTERNAL"));
				candidate.preDeletion(user ? "DELETED-USER" : "DELETED-INTERNAL");
				notifications.remove(notification);

				// The callback's old state comes from isSeen before removal, so a read
				// notification reports READ to REMOVED.
				ENotificationState state;
				if (notification.isSeen()) {
					state = ENotificationState.READ;
				} else {
					state = ENotificationState.NOTREAD;
				}
				callback(notification, state, ENotificationState.REMOVED);

				break;
			}
		}
		// The refresh event depends only on the banner flag, so it is posted even when the
		// notification was not in the list.
		if (admin != null && notification.isBanner()) {
			admin.postEvent(new Event("tocRefreshEvent", new HashMap<String, Object>()));
		}
	}

	/**
	 * Returns a separate array; getNotificationList below hands out the backing list itself, so
	 * changes to that list change the manager's contents.
	 */
	public INotification[] getNotifications() {
		return notifications.toArray(new INotification[notifications.size()]);
	}

	@Override
	public List<INotification> getNotificationList() {
		return notifications;
	}

	public void clearFor(INotificationSource source) {
		Iterator<INotification> iter = notifications.iterator();
		while (iter.hasNext()) {
			INotification notification = iter.next();

			// Every notification of the source is removed, whether dismissable or not, and no
			// refresh event is posted.
			if (notification.getSource().getID().equals(source.getID())) {
				log(logString(notification, "DELETED-INTERNAL"));
				notification.preDeletion("DELETED-INTERNAL");
				notifications.remove(notification);

				ENotificationState state;
				if (notification.isSeen()) {
					state = ENotificationState.READ;
				} else {
					state = ENotificationState.NOTREAD;
				}
				callback(notification, state, ENotificationState.REMOVED);
			}
		}
	}

	public void shutdown() {
		clear();
		instance = null;
	}

	public boolean deleteByHashCode(int id) {
		return deleteByHashCode(id, false);
	}

	/**
	 * Only dismissable notifications whose hashCode equals id are removed, and the loop keeps
	 * going, so two dismissable matches are both removed. success holds the result of the last
	 * removal and stays false when nothing matched. The refresh event is posted in every case when
	 * EventAdmin is present.
	 */
	public boolean deleteByHashCode(int id, boolean user) {
		boolean success = false;
		Iterator<INotification> iter = notifications.iterator();
		while (iter.hasNext()) {
			INotification notification = iter.next();
			if ((notification.hashCode() == id) && notification.isDismissable()) {
				log(logString(notification, "DELETED-INTERNAL"));
				notification.preDeletion(user ? "DELETED-USER" : "DELETED-INTERNAL");
				success = notifications.remove(notification);

				ENotificationState state;
				if (notification.isSeen()) {
					state = ENotificationState.READ;
				} else {
					state = ENotificationState.NOTREAD;
				}
				callback(notification, state, ENotificationState.REMOVED);
			}
		}
		if (admin != null) {
			admin.postEvent(new Event("tocRefreshEvent", new HashMap<String, Object>()));
		}
		return success;
	}

	/**
	 * Returns the first match in list order, or null when none matches.
	 */
	public INotification findByHashCode(int hashCode) {
		for (INotification notification : notifications) {
			if (notification.hashCode() == hashCode) {
				return notification;
			}
		}
		return null;
	}

	public INotification findById(String id) {
		// A string that is not a valid UUID makes UUID.fromString throw IllegalArgumentException
		// before any search.
		UUID uid = UUID.fromString(id);

		for (INotification notification : notifications) {
			if (notification.getNotificationId().equals(uid)) {
				return notification;
			}
		}
		return null;
	}

	/**
	 * Returns an empty string without a logger; log would drop the line then anyway.
	 */
	public String logString(INotification notification, String eventType) {
		if (logger == null) {
			return "";
		}

		final StringBuilder b = new StringBuilder();
		// module id of the notification log line
		final String module = "4";

		// Space-separated fields: current time in milliseconds, module, server start time, event
		// type, decoded severity, then quoted source name, title and message, then the
		// notification id.
		b.append(System.currentTimeMillis()).append(" ").append(module).append(" ").append(this.serverStartTime).append(" ").append(eventType).append(" ")
				.append(DefaultNotification.decodeSeverity(notification.getSeverity())).append(" ").append(logger.toLogQuotedString(notification.getSource().getName()))
				.append(" ").append(logger.toLogQuotedString(notification.getTitle())).append(" ").append(logger.toLogQuotedString(notification.getMessage()))
				.append(" ").append(notification.getNotificationId());

		return b.toString();

	}

	/**
	 * true stamps the current time and false stores -1. The callback always runs, even when
	 * nothing changed, for example READ to READ when marking an already-read notification.
	 */
	public void setSeen(INotification notification, boolean seen) {
		if (notification != null) {
			// Captured before setSeen overwrites the value, so the callback gets the state from
			// before this call.
			boolean wasSeen = notification.isSeen();
			if (seen) {
				long time = System.currentTimeMillis();
				// A stored time rarely equals the new millisecond value, so marking read nearly
				// always logs; marking unread logs only when the stored time is not already -1.
				if (!notification.suppressLogging() && (notification.getSeen() != time)) {
					log(logString(notification, "MARKED-READ"));
				}
				notification.setSeen(time);
			} else {
				if (!notification.suppressLogging() && notification.getSeen() != -1) {
					log(logString(notification, "MARKED-UNREAD"));
				}
				notification.setSeen(-1);
			}

			ENotificationState isSeenState;
			if (!wasSeen) {
				isSeenState = ENotificationState.NOTREAD;
			} else {
				isSeenState = ENotificationState.READ;
			}

			ENotificationState seenState;
			if (seen) {
				seenState = ENotificationState.READ;
			} else {
				seenState = ENotificationState.NOTREAD;
			}

			callback(notification, isSeenState, seenState);
		}
	}

	public void setSeen(INotification notification, long time) {
		if (notification != null) {
			boolean wasSeen = notification.isSeen();

			// Logging is skipped when the stored time already equals time, for example setting -1
			// on a notification stored with -1; the callback still runs, here as NOTREAD to
			// NOTREAD.
			if (!notification.suppressLogging() && (notification.getSeen() != time)) {
				if (time == -1) {
					log(logString(notification, "MARKED-UNREAD"));
				} else {
					log(logString(notification, "MARKED-READ"));
				}
			}

			notification.setSeen(time);

			ENotificationState isSeenState;
			if (!wasSeen) {
				isSeenState = ENotificationState.NOTREAD;
			} else {
				isSeenState = ENotificationState.READ;
			}

			ENotificationState timeState;
			if (time == -1) {
				timeState = ENotificationState.NOTREAD;
			} else {
				timeState = ENotificationState.READ;
			}

			callback(notification, isSeenState, timeState);

		}
	}

	public void fireEvent(INotification notification) {

		// Without EventAdmin no events are posted, not even the refresh event.
		if (admin == null) {
			return;
		}
		// The notification is included whole next to its separate fields; the message key is put
		// twice with the same value.
		Map<String, Object> props = new LinkedHashMap<String, Object>();
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__MESSAGE, notification.getMessage());
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__CREATED, notification.getCreated());
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__ID, notification.getNotificationId().toString());
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__MESSAGE, notification.getMessage());
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__SEVERITY, notification.getSeverity());
		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__TITLE, notification.getTitle());

		props.put(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__NOTIFICATION, notification);

		Event event = new Event(INotificationEvents.EVT_CORE_NOTIFICATION_NEW, props);

		// EventAdmin.postEvent delivers asynchronously, so handlers may run after this method
		// returns.
		admin.postEvent(event);

		// Send a refresh event

		admin.postEvent(new Event("tocRefreshEvent", new HashMap<String, Object>()));
	}

	private void callback(INotification notification, ENotificationState oldState, ENotificationState newState) {
		INotificationCallback callback = notification.getCallback();
		if (callback != null) {
			// Exceptions from the callback are caught and logged, with the message at INFO and the
			// stack trace at FINEST, so a failing callback cannot stop a removal or a seen change
			// halfway.
			try {
				callback.stateChange(oldState, newState);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(Level.INFO, "INotification callback stateChange failed to process " + e.getMessage());
					logger.log(Level.FINEST, "INotification callback stateChange failed to process", e);
				}
			}
		}
	}
}
