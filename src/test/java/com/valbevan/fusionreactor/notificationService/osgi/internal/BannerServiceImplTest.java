/*
 * Tests banner selection with a NotificationServiceComponent wired by hand, without OSGi. Each
 * banner is an anonymous DefaultNotification with a fixed priority and creation time, registered
 * through the service. The expected order ranks by highest priority, then by higher severity, then
 * by newer creation time. Clearing marks only the chosen banner seen, so the next call returns the
 * runner-up. When no unseen banner exists, the result is null and clearBanner still returns
 * normally.
 */
package com.valbevan.fusionreactor.notificationService.osgi.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.notificationService.osgi.INotificationEvents;
import com.valbevan.fusionreactor.notificationService.osgi.NotificationServiceComponent;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotificationService;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.osgi.service.event.Event;

public class BannerServiceImplTest
{
	/**
	 * JUnit builds a new instance for each test method, so every test starts with an empty
	 * service.
	 */
	private final INotificationService service = new NotificationServiceComponent();
	private final BannerServiceImpl banners = new BannerServiceImpl();

	public BannerServiceImplTest()
	{
		banners.bindNotificationService(service);
	}

	/**
	 * The cast relies on getManagerInstance returning a NotificationManager.
	 */
	@After
	public void shutdown()
	{
		((NotificationManager) service.getManagerInstance()).shutdown();
	}

	private INotification banner(final int priority, short severity, final long created)
	{
		INotification banner = new DefaultNotification("t", "m", severity, true, null)
		{
			@Override
			public boolean isBanner()
			{
				return true;
			}

			@Override
			public int getBannerPriority()
			{
				return priority;
			}

			// Overridden so the test fixes the creation order instead of relying on when objects
			// were built.
			@Override
			public long getCreated()
			{
				return created;
			}
		};
		service.registerNotification(banner);
		return banner;
	}

	@Test
	public void picksByPriorityThenSeverityThenNewest()
	{
		// Priority 1 with ERROR severity still loses to every priority-2 banner, so priority
		// outranks severity.
		banner(1, DefaultNotification.SEVERITY_ERROR, 300);
		banner(2, DefaultNotification.SEVERITY_INFO, 400);
		INotification older = banner(2, DefaultNotification.SEVERITY_WARNING, 100);
		// Of the two priority-2 WARNING banners, time 200 is newer than 100; the priority-2 INFO
		// banners lose on severity despite later times.
		INotification newest = banner(2, DefaultNotification.SEVERITY_WARNING, 200);
		banner(2, DefaultNotification.SEVERITY_INFO, 500);
		// No EventAdmin runs here, so the new-notification event is handed to handleEvent
		// directly.
		banners.handleEvent(new Event(INotificationEvents.EVT_CORE_NOTIFICATION_NEW,
				Collections.singletonMap(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__NOTIFICATION, newest)));

		assertSame(newest, banners.getBanner());
		banners.clearBanner();
		assertTrue(newest.isSeen());
		assertFalse(older.isSeen());
		// With newest seen, the remaining WARNING banner outranks both INFO banners.
		assertSame(older, banners.getBanner());
	}

	@Test
	public void noBannerWhenNoneIsUnseen()
	{
		// A plain notification is not a banner and the only banner is already seen, so nothing
		// qualifies.
		service.registerNotification(new DefaultNotification("t", "m", null));
		banner(9, DefaultNotification.SEVERITY_ERROR, 100).setSeen(true);

		assertNull(banners.getBanner());
		// Called with no banner to show; the test passes as long as this does not throw.
		banners.clearBanner();
	}
}
