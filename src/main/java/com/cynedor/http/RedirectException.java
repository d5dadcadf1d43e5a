package com.cynedor.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Thrown by HTTPConnection when a server answers with a redirect; the caller
 * fetches the new address instead.
 */
public class RedirectException extends Exception
{
	private final URL url;

	/**
	 * @param from the url that was redirected
	 * @param location the Location header, absolute or relative to from
	 */
	public RedirectException(URL from, String location) throws MalformedURLException
	{
		this(new URL(from, location.trim()));
	}

	private RedirectException(URL target)
	{
		super("redirected to " + target);
		url = target;
	}

	/** the address to fetch next */
	public URL getUrl()
	{
		return url;
	}
}
