package com.valbevan.fusionreactor.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valbevan.fusionreactor.notificationService.osgi.INotificationEvents;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.IBannerService;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotificationService;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

public class NotificationBundleIT
{
	@Test
	public void bundleServesNotificationsAndBanners() throws Exception
	{
		RecordingLogger logger = new RecordingLogger();
		Properties settings = new Properties();
		// A fixed start time lets the log pattern below match the literal 1700 field.
		settings.setProperty("server.start.time", "1700");
		Framework framework = StandInHost.start(logger, new PropertiesConfiguration(settings));
		try
		{
			BundleContext context = framework.getBundleContext();
			INotificationService service = context.getService(context.getServiceReference(INotificationService.class));
			INotification byName = service.getNotification("Full", "Disk is full", "Disk", "S1");
			// Reuses the source that was built from "Disk"/"S1", so both lines carry the same
			// quoted name.
			INotification bySource = service.getNotification("Slow", "Disk is slow", DefaultNotification.SEVERITY_WARNING, true, byName.getSource());
			service.registerNotification(byName);
			service.registerNotification(bySource);

			assertEquals(Arrays.asList(byName, bySource), service.getManagerInstance().getNotificationList());
			// Two lines, one for each registration so far; the banner is registered only after
			// this check.
			assertEquals(2, logger.lines.size());
			for (String line : logger.lines)
			{
				// The pattern pins a number, the literal 4, the start time, CREATED and the quoted
				// source name, but accepts any severity.
				assertTrue(line, line.matches("notification \\d+ 4 1700 CREATED .* \"Disk\" .*"));
			}

			INotification banner = new DefaultNotification("Banner", "Maintenance tonight", byName.getSource())
			{
				@Override
				public boolean isBanner()
				{
					return true;
				}
			};
			service.registerNotification(banner);
			IBannerService banners = context.getService(context.getServiceReference(IBannerService.class));
			// It is the only banner and it is unseen, so it must be the one returned.
			assertSame(banner, banners.getBanner());
			banners.clearBanner();
			assertTrue(banner.isSeen());

			// The filter matches handlers subscribed to the new-notification topic;
			// getAllServiceReferences returns null when none match, hence the null check before
			// indexing.
			ServiceReference<?>[] handlers = context.getAllServiceReferences("org.osgi.service.event.EventHandler",
					"(event.topics=" + INotificationEvents.EVT_CORE_NOTIFICATION_NEW + ")");
			assertNotNull(handlers);
			assertEquals("com.valbevan.notification-service", handlers[0].getBundle().getSymbolicName());
		}
		finally
		{
			framework.stop();
			// Waits at most 10 000 ms for the framework to finish stopping.
			framework.waitForStop(10000);
		}
	}
}
