/*
 * Records each logged line in memory as the category or level, a space, then the message, so tests
 * can assert on exact text. The copy-on-write list lets a test iterate the lines while other
 * threads add to them without a ConcurrentModificationException.
 */
package com.valbevan.fusionreactor.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Keeps each logged line instead of printing it.
 */
public class RecordingLogger extends ConsoleLoggerService
{
	public final List<String> lines = new CopyOnWriteArrayList<String>();

	@Override
	public void log(String category, String message)
	{
		lines.add(category + " " + message);
	}

	@Override
	public void log(Level level, String message)
	{
		lines.add(level + " " + message);
	}

	@Override
	public void log(Level level, String message, Throwable throwable)
	{
		// Drops the throwable and records only the level and message.
		log(level, message);
	}
}
