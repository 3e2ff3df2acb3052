package com.valbevan.fusionreactor.capi.log;

import java.util.logging.Level;

/**
 * Stands in for the host's logger service API; the host that loads the bundle provides the real
 * one.
 */
public interface IFusionLoggerService
{
	void log(String category, String message);

	void log(Level level, String message);

	void log(Level level, String message, Throwable throwable);

	/**
	 * @return the text quoted for a log line
	 */
	String toLogQuotedString(String text);
}
