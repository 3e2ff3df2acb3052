package com.valbevan.fusionreactor.toolkit;

/**
 * Helpers for long values.
 */
public final class LongUtils
{
	private LongUtils()
	{
	}

	/**
	 * @return negative, zero or positive as x is less than, equal to or greater than y
	 */
	public static int compare(long x, long y)
	{
		return Long.compare(x, y);
	}
}
