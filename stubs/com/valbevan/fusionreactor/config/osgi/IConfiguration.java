package com.valbevan.fusionreactor.config.osgi;

/**
 * Stands in for the host's configuration service API; the host that loads the bundle provides the
 * real one.
 */
public interface IConfiguration
{
	long getLongValue(String key);
}
