package com.valbevan.fusionreactor.host;

import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.notifications.IBannerService;
import com.valbevan.fusionreactor.notifications.INotificationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Stands in for the host's OSGi container: starts Felix with SCR and EventAdmin, registers the
 * host's logger and configuration, and starts the bundle from target/.
 */
public class StandInHost
{
	/** The bundle's location, as the build leaves it. */
	private static final String LOCATION = new File("target/notification-service-1.0.0.jar").toURI().toString();

	/**
	 * Starts the bundle with the logger and configuration given, and waits until its services are
	 * registered.
	 * 
	 * @return the running framework
	 */
	public static Framework start(IFusionLoggerService logger, IConfiguration configuration) throws Exception
	{
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.valbevan.fusionreactor.capi.log, com.valbevan.fusionreactor.config.osgi, "
				+ "com.valbevan.fusionreactor.notifications;version=1.0.0, com.valbevan.fusionreactor.toolkit;version=1.0.0");
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		context.registerService(IFusionLoggerService.class, logger, null);
		context.registerService(IConfiguration.class, configuration, null);

		File[] jars = new File("target/bundles").listFiles();
		Arrays.sort(jars);
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (File jar : jars)
		{
			bundles.add(context.installBundle(jar.toURI().toString()));
		}
		bundles.add(context.installBundle(LOCATION));
		for (Bundle bundle : bundles)
		{
			bundle.start();
		}

		for (Class<?> service : new Class<?>[] { INotificationService.class, IBannerService.class })
		{
			ServiceTracker<?, ?> tracker = new ServiceTracker<Object, Object>(context, service.getName(), null);
			tracker.open();
			tracker.waitForService(10000);
			tracker.close();
		}
		return framework;
	}

	/**
	 * Starts the bundle, prints the services it registered and runs until stopped.
	 */
	public static void main(String[] args) throws Exception
	{
		Properties settings = new Properties();
		settings.setProperty("server.start.time", String.valueOf(System.currentTimeMillis()));
		Framework framework = start(new ConsoleLoggerService(), new PropertiesConfiguration(settings));
		for (ServiceReference<?> reference : framework.getBundleContext().getBundle(LOCATION).getRegisteredServices())
		{
			System.out.println(Arrays.toString((String[]) reference.getProperty(Constants.OBJECTCLASS)) + " " + reference.getProperty("component.name"));
		}
		framework.waitForStop(0);
	}
}
