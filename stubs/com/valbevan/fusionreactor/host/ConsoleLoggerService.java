package com.valbevan.fusionreactor.host;

import com.valbevan.fusionreactor.capi.log.IFusionLoggerService;

import java.util.logging.Level;

/**
 * Stands in for the host's logger service: writes each line to standard output.
 */
public class ConsoleLoggerService implements IFusionLoggerService
{
	public void log(String category, String message)
	{
		System.out.println(category + " " + message);
	}

	public void log(Level level, String message)
	{
		System.out.println(level + " " + message);
	}

	public void log(Level level, String message, Throwable throwable)
	{
		log(level, message);
		throwable.printStackTrace(System.out);
	}

	public String toLogQuotedString(String text)
	{
		return "\"" + (text == null ? "" : text.replace("\"", "\\\"")) + "\"";
	}
}
