package com.valbevan.fusionreactor.host;

import com.valbevan.fusionreactor.config.osgi.IConfiguration;

import java.util.Properties;

/**
 * Stands in for the host's configuration service: holds the host's settings.
 */
public class PropertiesConfiguration implements IConfiguration
{
	private final Properties settings;

	public PropertiesConfiguration(Properties settings)
	{
		this.settings = settings;
	}

	public long getLongValue(String key)
	{
		return Long.parseLong(settings.getProperty(key));
	}
}
