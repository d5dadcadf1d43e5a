package com.cynedor.http;

import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * A cookie set by a web server through a Set-Cookie header. HTTPConnection
 * keeps these and sends back the ones whose domain, path and expiry fit the
 * next request.
 */
public class Cookie
{
	/** date formats seen in the expires attribute */
	private static final String[] DATE_FORMATS = {
		"EEE, dd-MMM-yyyy HH:mm:ss zzz",
		"EEE, dd MMM yyyy HH:mm:ss zzz",
		"EEE, dd-MMM-yy HH:mm:ss zzz",
		"EEEE, dd-MMM-yy HH:mm:ss zzz",
		"EEE MMM d HH:mm:ss yyyy"
	};

	String name;
	String value;
	/** host or domain the cookie belongs to, without a leading dot */
	String domain;
	/** path prefix of the pages the cookie is sent to */
	String path;
	/** null for a session cookie */
	Date expires;

	/**
	 * parses the value of a Set-Cookie header received from the given url
	 *
	 * @throws IllegalArgumentException if the header has no name or names
	 *         a domain that the url's host does not belong to
	 */
	public Cookie(URL url, String header)
	{
		StringTokenizer parts = new StringTokenizer(header, ";");
		String pair = parts.hasMoreTokens() ? parts.nextToken() : "";
		int equals = pair.indexOf('=');
		if (equals < 1 || pair.substring(0, equals).trim().length() == 0)
			throw new IllegalArgumentException("cookie without a name: " + header);
		name = pair.substring(0, equals).trim();
		value = pair.substring(equals + 1).trim();

		String host = url.getHost().toLowerCase(Locale.US);
		domain = host;
		path = defaultPath(url.getPath());
		Date maxAgeExpiry = null;

		while (parts.hasMoreTokens())
		{
			String attribute = parts.nextToken().trim();
			int split = attribute.indexOf('=');
			String key = (split == -1 ? attribute : attribute.substring(0, split)).trim();
			String attrValue = split == -1 ? "" : attribute.substring(split + 1).trim();

			if (key.equalsIgnoreCase("domain") && attrValue.length() > 0)
			{
				String d = attrValue.toLowerCase(Locale.US);
				if (d.startsWith("."))
					d = d.substring(1);
				// a site may only set cookies for itself or a domain it belongs to,
				// and never for a bare top-level domain
				if (!host.equals(d) && (!host.endsWith("." + d) || d.indexOf('.') == -1))
					throw new IllegalArgumentException("cookie domain " + d + " does not match host " + host);
				domain = d;
			}
			else if (key.equalsIgnoreCase("path") && attrValue.startsWith("/"))
			{
				path = attrValue;
			}
			else if (key.equalsIgnoreCase("max-age"))
			{
				try
				{
					long seconds = Long.parseLong(attrValue);
					// zero or less removes the cookie: it is already expired
					maxAgeExpiry = seconds <= 0 ? new Date(0) : new Date(System.currentTimeMillis() + seconds * 1000);
				}
				catch (NumberFormatException ex)
				{
					// an unreadable max-age is ignored
				}
			}
			else if (key.equalsIgnoreCase("expires"))
			{
				expires = parseDate(attrValue);
			}
		}
		// max-age wins over expires
		if (maxAgeExpiry != null)
			expires = maxAgeExpiry;
	}

	/** the directory part of a request path, "/" when there is none */
	private static String defaultPath(String requestPath)
	{
		if (requestPath == null || !requestPath.startsWith("/"))
			return "/";
		int last = requestPath.lastIndexOf('/');
		return last == 0 ? "/" : requestPath.substring(0, last);
	}

	/** reads an expiry date, null if no known format fits */
	private static Date parseDate(String text)
	{
		for (int i = 0; i < DATE_FORMATS.length; i++)
		{
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length())
				return date;
		}
		return null;
	}

	/** cookies with the same name, domain and path replace each other */
	public boolean equals(Object other)
	{
		if (!(other instanceof Cookie))
			return false;
		Cookie cookie = (Cookie) other;
		return name.equals(cookie.name) && domain.equals(cookie.domain) && path.equals(cookie.path);
	}

	public int hashCode()
	{
		return (name + ";" + domain + ";" + path).hashCode();
	}
}
