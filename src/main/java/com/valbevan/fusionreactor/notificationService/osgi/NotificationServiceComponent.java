/*
 * Builds notifications and routes their registration to a notification manager, running as an OSGi
 * component whose references the framework injects through the bind and unbind methods. The
 * getNotification overloads only construct DefaultNotification objects; those given a name and id
 * first wrap them in an inline source. Registration and deregistration go through
 * getManagerInstance, which passes on the event admin, logger and configuration currently bound.
 * Activation stores the bundle context in a static field shared by the whole class.
 */
package com.valbevan.fusionreactor.notificationService.osgi;

import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.notificationService.osgi.internal.NotificationManager;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.INotification;
import com.valbevan.fusionreactor.notifications.INotificationManager;
import com.valbevan.fusionreactor.notifications.INotificationService;
import com.valbevan.fusionreactor.notifications.INotificationSource;

import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.ConfigurationPolicy;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.ReferenceCardinality;
import org.apache.felix.scr.annotations.Service;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.event.EventAdmin;

/**
 * An {@link INotificationService} implementation as an OSGi component.
 * This component hands out the singleton {@link INotificationManager}.
 */
@Component(immediate = true, policy = ConfigurationPolicy.IGNORE)
@Service
public class NotificationServiceComponent implements INotificationService
{
	/**
	 * Optional, so this may be null while no event admin is bound; that null is passed on to the
	 * manager as is.
	 */
	@Reference(cardinality = ReferenceCardinality.OPTIONAL_UNARY)
	private EventAdmin ea;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private IFusionLoggerService loggerService;
	
	@Reference(cardinality = ReferenceCardinality.MANDATORY_UNARY)
	private IConfiguration configuration;
	
	/**
	 * Static and public, so it is shared by every instance and readable from other classes; it
	 * stays null until activate runs.
	 */
	public static BundleContext bundleContext;
	
	/**
	 * Component activation
	 * 
	 * @param context
	 *            the component context
	 */
	protected void activate(ComponentContext context)
	{
		// Anything reading the static bundleContext field depends on this having run first.
		bundleContext = context.getBundleContext();
	}
	
	/**
	 * Component deactivation.
	 * 
	 * @param context
	 *            the component context
	 */
	protected void deactivate(ComponentContext context)
	{
		
	}
	
	public INotification getNotification(String title, String message, short severity, boolean dismissable, INotificationSource source)
	{
		return new DefaultNotification(title, message, severity, dismissable, source);
	}
	
	public INotification getNotification(String title, String message, INotificationSource source)
	{
		return new DefaultNotification(title, message, source);
	}
	
	public INotification getNotification(String title, String message, boolean dismissable, INotificationSource source)
	{
		return new DefaultNotification(title, message, dismissable, source);
	}

	public INotification getNotification(String title, String message, short severity, boolean dismissable, String name, String id)
	{
		// The inline source returns the captured name and id unchanged, so null arguments give a
		// source that reports null.
		INotificationSource source = new INotificationSource() {

			@Override
			public String getName()
			{
				return name;
			}

			@Override
			public String getID()
			{
				return id;
			}};
		return new DefaultNotification(title, message, severity, dismissable, source);
	}

	/**
	 * Uses the constructor without severity or dismissable arguments, leaving both to
	 * DefaultNotification.
	 */
	public INotification getNotification(String title, String message, String name, String id)
	{
		INotificationSource source = new INotificationSource() {

			@Override
			public String getName()
			{
				return name;
			}

			@Override
			public String getID()
			{
				return id;
			}};
		return new DefaultNotification(title, message, source);
	}

	public INotification getNotification(String title, String message, boolean dismissable, String name, String id)
	{
		INotificationSource source = new INotificationSource() {

			@Override
			public String getName()
			{
				return name;
			}

			@Override
			public String getID()
			{
				return id;
			}
		};
		return new DefaultNotification(title, message, dismissable, source);
	}
	
	/**
	 * Synchronized on this component, so register and deregister calls made through it run one at
	 * a time.
	 */
	public synchronized void deregisterNotification(INotification notification)
	{
		getManagerInstance().deregisterNotification(notification);
	}

	@Override
	public INotificationManager getManagerInstance()
	{
		// Fetched again on each call rather than cached, so the manager is requested with whatever
		// references are bound at that moment.
		return NotificationManager.getInstance(ea, loggerService, configuration);
	}

	public synchronized void registerNotification(INotification notification)
	{
		getManagerInstance().registerNotification(notification);
	}
	
	protected void bindEa(EventAdmin ea)
	{
		this.ea = ea;
	}
	
	/**
	 * Clears the field only when the outgoing service is the one held, so a replacement bound
	 * before the old one is unbound is kept.
	 */
	protected void unbindEa(EventAdmin admin)
	{
		if (this.ea == admin)
		{
			this.ea = null;
		}
	}
	
	protected void bindLoggerService(IFusionLoggerService loggerService)
	{
		this.loggerService = loggerService;
	}
	
	protected void unbindLoggerService(IFusionLoggerService service)
	{
		if (this.loggerService == service)
		{
			this.loggerService = null;
		}
	}
	
	protected void bindConfiguration(IConfiguration configuration)
	{
		this.configuration = configuration;
	}

	protected void unbindConfiguration(IConfiguration configuration)
	{
		if (this.configuration == configuration)
		{
			this.configuration = null;
		}
	}
}
