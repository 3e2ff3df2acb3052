/*
 * Tests NotificationManager built with an EventAdmin that captures events, a RecordingLogger and a
 * start time of 1700. The helper makes WARNING notifications whose callbacks append "old->new"
 * strings to a shared list, or throw instead. The tests cover registration, deregistration,
 * deletion by hash code, clearing by source, lookup by ID string, and marking seen, checking the
 * list, log lines, event topics and callback states.
 */
package com.valbevan.fusionreactor.notificationService.osgi.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.host.PropertiesConfiguration;
import com.valbevan.fusionreactor.host.RecordingLogger;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotificationSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class NotificationManagerTest
{
	private final RecordingLogger logger = new RecordingLogger();
	private final List<Event> events = new ArrayList<Event>();
	private final List<String> states = new ArrayList<String>();
	private final NotificationManager manager;

	public NotificationManagerTest()
	{
		Properties settings = new Properties();
		settings.setProperty("server.start.time", "1700");
		// postEvent and sendEvent both append to one list, so the tests check topics and their
		// order regardless of the delivery method.
		EventAdmin admin = new EventAdmin()
		{
			public void postEvent(Event event)
			{
				events.add(event);
			}

			public void sendEvent(Event event)
			{
				events.add(event);
			}
		};
		manager = new NotificationManager(admin, logger, new PropertiesConfiguration(settings));
	}

	/**
	 * Every call builds a new source object; the name contains quotes so the log-line tests
	 * exercise escaping.
	 */
	private static INotificationSource source(final String id)
	{
		return new INotificationSource()
		{
			public String getName()
			{
				return "Disk \"C\"";
			}

			public String getID()
			{
				return id;
			}
		};
	}

	/** A notification whose callback records each change, optionally a banner, quiet or throwing. */
	private INotification notification(final boolean banner, final boolean quiet, final boolean throwing)
	{
		return new DefaultNotification("Full", "Disk is full", DefaultNotification.SEVERITY_WARNING, true, source("S1"))
		{
			@Override
			public boolean isBanner()
			{
				return banner;
			}

			@Override
			public boolean suppressLogging()
			{
				return quiet;
			}

			@Override
			public INotificationCallback getCallback()
			{
				// If throwing is set, the callback throws before recording, so it adds no state
				// string.
				return (oldState, newState) -> {
					if (throwing)
					{
						throw new IllegalStateException("boom");
					}
					states.add(oldState + "->" + newState);
				};
			}
		};
	}

	private List<String> topics()
	{
		List<String> topics = new ArrayList<String>();
		for (Event event : events)
		{
			topics.add(event.getTopic());
		}
		return topics;
	}

	@Test
	public void registerListsLogsAndPostsOnce()
	{
		INotification n = notification(false, false, false);
		manager.registerNotification(n);
		// Registering the same object twice must still give one list entry, one log line and one
		// pair of events.
		manager.registerNotification(n);

		assertEquals(Arrays.asList(n), manager.getNotificationList());
		assertEquals(1, logger.lines.size());
		// In the Java pattern, four backslashes followed by an escaped quote match a literal
		// backslash then a quote, so the source name must appear as "Disk \"C\"".
		assertTrue(logger.lines.get(0), logger.lines.get(0).matches(
				"notification \\d+ 4 1700 CREATED WARNING \"Disk \\\\\"C\\\\\"\" \"Full\" \"Disk is full\" " + n.getNotificationId()));
		// Even a non-banner registration posts the created event first and a tocRefreshEvent
		// second.
		assertEquals(Arrays.asList("com/valbevan/fusionreactor/core/notifications/new", "tocRefreshEvent"), topics());
		Event created = events.get(0);
		assertSame(n, created.getProperty("notification"));
		assertEquals(n.getNotificationId().toString(), created.getProperty("id"));
		assertEquals("Full", created.getProperty("title"));
		assertEquals("Disk is full", created.getProperty("message"));
		// assertEquals boxes the short to Short, so the property must itself be a Short to compare
		// equal.
		assertEquals(DefaultNotification.SEVERITY_WARNING, created.getProperty("severity"));
		assertEquals(n.getCreated(), created.getProperty("created"));

		// A quiet notification is still listed but adds no log line.
		manager.registerNotification(notification(false, true, false));
		assertEquals(1, logger.lines.size());
		assertEquals(2, manager.getNotificationList().size());
	}

	@Test
	public void deregisterCallsBackAndRefreshesOnlyForBanner()
	{
		INotification plain = notification(false, false, false);
		INotification banner = notification(true, false, false);
		manager.registerNotification(plain);
		manager.registerNotification(banner);
		// Drops the registration events so that only deregistration events are checked.
		events.clear();

		manager.deregisterNotification(plain);
		// Removing a non-banner posts no event at all.
		assertEquals(Arrays.asList(), topics());
		// Marked seen directly rather than through the manager, so its callback reports READ as
		// the old state when it is removed.
		banner.setSeen(true);
		manager.deregisterNotification(banner);
		assertEquals(Arrays.asList("tocRefreshEvent"), topics());

		// Each removal reports the state the notification was in: plain was unseen, banner was
		// seen.
		assertEquals(Arrays.asList("NOTREAD->REMOVED", "READ->REMOVED"), states);
		assertTrue(manager.getNotificationList().isEmpty());
	}

	@Test
	public void deleteByHashCodeKeepsNonDismissable()
	{
		INotification fixed = new DefaultNotification("Fixed", "m", false, source("S1"));
		INotification loose = new DefaultNotification("Loose", "m", source("S1"));
		manager.registerNotification(fixed);
		manager.registerNotification(loose);

		// The non-dismissable notification is refused with false and stays listed, while the
		// dismissable one is removed.
		assertFalse(manager.deleteByHashCode(fixed.hashCode()));
		assertTrue(manager.deleteByHashCode(loose.hashCode()));
		assertEquals(Arrays.asList(fixed), manager.getNotificationList());
	}

	@Test
	public void clearForRemovesOnlyThatSource()
	{
		INotification kept = new DefaultNotification("a", "m", source("S2"));
		manager.registerNotification(new DefaultNotification("b", "m", source("S1")));
		manager.registerNotification(kept);
		manager.registerNotification(new DefaultNotification("c", "m", source("S1")));

		// A new source object with ID S1 must match, so the test expects sources to be compared by
		// ID rather than by identity.
		manager.clearFor(source("S1"));
		assertEquals(Arrays.asList(kept), manager.getNotificationList());
	}

	/**
	 * The test passes only if the valid lookup succeeds first and the malformed ID then throws
	 * IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void findByIdFindsAndRejectsMalformedId()
	{
		INotification n = notification(false, false, false);
		manager.registerNotification(n);
		assertSame(n, manager.findById(n.getNotificationId().toString()));
		manager.findById("not-a-uuid");
	}

	@Test
	public void setSeenLogsAndCallsBack()
	{
		INotification n = notification(false, false, false);
		// The notification is never registered, yet each call is expected to log and call back.
		manager.setSeen(n, true);
		manager.setSeen(n, false);
		// The long overload with 42 and -1 must give the same log lines and callback states as
		// true and false.
		manager.setSeen(n, 42L);
		manager.setSeen(n, -1L);

		assertEquals(4, logger.lines.size());
		assertTrue(logger.lines.get(0).contains(" MARKED-READ "));
		assertTrue(logger.lines.get(1).contains(" MARKED-UNREAD "));
		assertTrue(logger.lines.get(2).contains(" MARKED-READ "));
		assertTrue(logger.lines.get(3).contains(" MARKED-UNREAD "));
		assertEquals(Arrays.asList("NOTREAD->READ", "READ->NOTREAD", "NOTREAD->READ", "READ->NOTREAD"), states);

		manager.setSeen(notification(false, true, true), true);
		// The failure of the quiet notification's throwing callback is logged at INFO with its
		// message despite suppressLogging, and setSeen does not rethrow it.
		assertEquals("INFO INotification callback stateChange failed to process boom", logger.lines.get(4));
	}
}
