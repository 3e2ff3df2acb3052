/*
 * Picks the single notification to show as a banner and tracks the latest newly created
 * notification through OSGi events. On activation it registers itself as an event handler for the
 * new-notification topic, and each event stores that event's notification. getBanner reads the
 * manager's notification list from the notification service, keeps unseen banners, and narrows
 * them by highest banner priority, then highest severity, then newest creation time. It remembers
 * its pick so a later call can return it again. clearBanner marks the current pick as seen, which
 * drops it from the next selection.
 */
package com.valbevan.fusionreactor.notificationService.osgi.internal;

import com.valbevan.fusionreactor.notificationService.osgi.INotificationEvents;
import com.valbevan.fusionreactor.notifications.IBannerService;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotificationService;
import com.valbevan.fusionreactor.toolkit.LongUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.Service;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Service(value = { IBannerService.class })
public class BannerServiceImpl implements IBannerService, EventHandler 
{
	
	private static final String[] EVENT_TOPICS = new String[] {INotificationEvents.EVT_CORE_NOTIFICATION_NEW};

	
	private ComponentContext context;
	// Set only by handleEvent; used just to decide whether the previous pick can be reused.
	private INotification newBanner;
	// The last banner getBanner returned; left unchanged when no unseen banner exists.
	private INotification oldBanner;
	private ServiceRegistration sr;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private INotificationService notificationService;
	
	protected INotificationService getNotificationService() {
		return notificationService;
	}

	protected void activate(final ComponentContext context) 
	{
		this.context = context;
		this.doStartUp(this.context);
	}

	private void doStartUp(ComponentContext context)
	{
		final Hashtable<String, Object> registrationProps = new Hashtable<String, Object>();
		registrationProps.put(EventConstants.EVENT_TOPIC, EVENT_TOPICS);
		
		// Registered by hand because the component's service declaration lists only
		// IBannerService; the topic property limits delivery to new-notification events.
		sr = context.getBundleContext().registerService(EventHandler.class.getName(), this, registrationProps);
	}

	protected void deactivate(ComponentContext context) 
	{
		// sr stays null if registration never happened, so the check avoids calling unregister on
		// null.
		if (this.sr != null)
		{
			this.sr.unregister();
		}
	}
	
	public INotification getBanner() 
	{	
		// reuse the last banner while it is listed and unseen and the latest notification is that same banner
		if ((null != this.newBanner) && (null != this.oldBanner) && (this.oldBanner.hashCode() == this.newBanner.hashCode())
				&& !this.oldBanner.isSeen() && this.getNotificationService().getManagerInstance().getNotificationList().contains(this.oldBanner))
		{
			return this.oldBanner;
		}
		
		// Full selection path, reached when no remembered banner qualifies; non-banners and seen
		// banners are dropped first, and an empty result returns null.
		List<INotification> bannerList = new ArrayList<INotification>();
		List<INotification> notifyList = this.getNotificationService().getManagerInstance().getNotificationList();
		List<INotification> wanted = new ArrayList<INotification>();
		List<INotification> priority = new ArrayList<INotification>();
		
		for (INotification iNotification : notifyList)
		{
			if (iNotification.isBanner())
			{
				if (!iNotification.isSeen())
				{
					bannerList.add(iNotification);
				}
			}
		}
		
		if (bannerList.isEmpty())
		{
			return null;
		}
		
		Collections.sort(bannerList, new Comparator<INotification>() 
		{
			@Override
			public int compare(final INotification o1, final INotification o2) 
			{
				int priority1 = o1.getBannerPriority();
				int priority2 = o2.getBannerPriority();
				// The second item is compared to the first, so higher values sort first and index
				// 0 holds the highest priority.
				return LongUtils.compare(priority2, priority1);
			}
		});
		
		// Example: priorities 5, 5 and 3 keep the two banners at 5; if both have severity 2, both
		// survive the next step and the one created at 200 beats the one created at 100.
		int highestPriority = bannerList.get(0).getBannerPriority();
		
		for (INotification banner : bannerList)
		{
			if (banner.getBannerPriority() == highestPriority)
			{
				priority.add(banner);
			}
		}
		
		Collections.sort(priority, new Comparator<INotification>() 
		{
			@Override
			public int compare(final INotification o1, final INotification o2) 
			{
				short severity1 = o1.getSeverity();
				short severity2 = o2.getSeverity();
				return LongUtils.compare(severity2, severity1);
			}
		});
		
		INotification topBanner = priority.get(0);
		short severity = topBanner.getSeverity();
		
		for (INotification banner : priority)
		{
			if (banner.getSeverity() == severity)
			{
				wanted.add(banner); 
			}
		}
		
		Collections.sort(wanted, new Comparator<INotification>() 
		{
			@Override
			public int compare(final INotification o1, final INotification o2) 
			{
				long time1 = o1.getCreated();
				long time2 = o2.getCreated();
				return LongUtils.compare(time2, time1);
			}
		});
		
		// Remembered so the next call can return it again without re-sorting while it stays unseen
		// and listed.
		this.oldBanner = wanted.get(0);
		
		return this.oldBanner;
	}

	public void clearBanner() 
	{
		INotification banner = this.getBanner();
		if (banner != null)
		{
			banner.setSeen(true);
		}
	}

	public void handleEvent(Event event) 
	{
		this.newBanner = (INotification) event.getProperty(INotificationEvents.EVT_CORE_NOTIFICATION_NEW__NOTIFICATION);
		
	}
	
	protected void bindNotificationService(final INotificationService service) 
	{
		this.notificationService = service;
	}

	protected void unbindNotificationService(final INotificationService service) 
	{
		if (this.notificationService == service) 
		{
			this.notificationService = null;
		}
	}


}
