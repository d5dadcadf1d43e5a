/*
 * Fetches web pages, posts form data and downloads files over HttpURLConnection, carrying a cookie
 * list shared by all instances, plus a referer and a user agent, from one request to the next. It
 * also checks for updated primary and secondary data archives and installs them. Every request
 * goes through connect, which opens the connection and sets the request headers and any matching
 * cookies. fetchContents and post then call readResponse, which reads the body and stores new
 * cookies; it turns 301, 302 and 303 responses into a RedirectException, and fetchContents follows
 * that by calling itself. Header names, setting keys and messages come from a static string table
 * that is built when the class loads, together with the shared Settings instance, so settings is
 * ready before any constructor runs.
 */
package com.cynedor.http;

import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.ProgressListener;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;
import com.cynedor.util.FileUtils;
import com.cynedor.util.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

import javax.xml.ws.http.HTTPException;

public class HTTPConnection
{
	/**
	 * Shared settings, assigned in the static initializer; they supply the default user agent and
	 * referer, the connection mode, the data directories and the message formats.
	 */
	protected static Settings settings;
	protected HttpURLConnection connection;
	/**
	 * Url of the latest request; readResponse replaces it with the final connection url, without
	 * any reference part.
	 */
	private URL url;
	/**
	 * Holds the url of the prior fetch or post, saved before url is overwritten.
	 */
	private URL previousUrl;
	private String userAgent;
	private String referer;
	/**
	 * Cookie list shared by every instance in the process; connect selects entries by domain
	 * suffix, path prefix and expiry, and readResponse adds or replaces entries.
	 */
	private static Vector cookies;
	/**
	 * Set while a body is being read or downloaded and cleared afterwards; blockForLoad also sets
	 * it.
	 */
	private boolean loading = false;
	/**
	 * When false, readResponse puts a line naming the resolved url at the front of the returned
	 * text.
	 */
	private boolean quiet;
	/**
	 * Counts consecutive redirects seen by readResponse; after more than 10, the redirect is
	 * returned as a message instead of being thrown.
	 */
	private int retryCount;
	/**
	 * Despite its name, counts ProtocolException retries in fetchContents; one retry with cleared
	 * cookies is allowed.
	 */
	private int redirectCount;
	private boolean followRedirects;
	private static boolean checked;
	/**
	 * Set once loadPrimary has confirmed or installed the current primary files, so later calls do
	 * nothing.
	 */
	private static boolean loaded;
	/**
	 * Set once loadSecondary has confirmed or installed the current secondary files.
	 */
	private static boolean checkedSecondary;
	/**
	 * Static array read by connect, download and readResponse; it is null from class load until
	 * setErrorCodes is called, and a non-null value turns off output and redirect following and
	 * stops their loops after one pass.
	 */
	private static int[] errorCodes;
	/**
	 * Table of header names, setting keys, log text and message ids, filled by the static
	 * initializer and used only by index.
	 */
	private static final String[] strings;

	public HTTPConnection()
	{
		initialize();
	}

	/** initialization of the connection */
	private void initialize()
	{
		quiet = false;
		retryCount = 0;
		redirectCount = 0;
		resetUserAgent();
		resetReferer();

		// Authenticator.setDefault is JVM-wide, so the most recently constructed instance becomes
		// the authenticator for all HttpURLConnections.
		Authenticator.setDefault(new ConnectionAuthenticator(this));
		// Creates the shared cookie list on first use; later instances keep the existing cookies.
		HTTPConnection.initCookies();
	}

	/**
	 * resets the user agent to the default value
	 */
	public void resetUserAgent()
	{
		// The default agent joins a configured name (falling back to a table entry), a second
		// setting and a fixed suffix.
		setUserAgent(HTTPConnection.settings.getString(strings[10], strings[37]) + "" +
				HTTPConnection.settings.getString(strings[12]) + strings[38]);
	}

	/**
	 * sets a generic user agent
	 */
	public void setGenericUserAgent()
	{
		// Uses a configured generic agent, or a table entry when none is configured.
		setUserAgent(HTTPConnection.settings.getString(strings[84], strings[81]));
	}

	/** set a user agent string for the http connection */
	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	/**
	 * reset the referer url to the default value
	 */
	public void resetReferer()
	{
		// Falls back to a table entry when no referer is configured; connect skips the header when
		// the referer is blank or equals one particular table entry.
		referer = HTTPConnection.settings.getString(strings[53], strings[70]);
	}

	/**
	 * set the referer url for the http connection
	 *
	 * @param referer
	 */
	public void setReferer(String referer)
	{
		this.referer = referer;
	}

	/**
	 * returns the contents of a url
	 *
	 * @param sUrl
	 * @return
	 * @throws Exception
	 */
	public String getContents(String sUrl) throws Exception
	{
		return getContents(sUrl, null);
	}

	/**
	 * provides the contents of a url with a character encoding
	 *
	 * @param sUrl
	 * @param encoding
	 * @return
	 * @throws Exception
	 */
	public String getContents(String sUrl, String encoding) throws Exception
	{
		try
		{
			// Parsing through URI rejects a malformed string before any connection opens; the
			// exception is logged and rethrown unchanged.
			return fetchContents(new URI(sUrl).toURL(), encoding);
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(ex, ex);
			throw ex;
		}
	}

	/** fetches a url and returns its contents */
	public String fetchContents(URL fetchUrl) throws Exception
	{
		return fetchContents(fetchUrl, (String) null);
	}

	/** fetches a url with an encoding and returns its contents */
	public String fetchContents(URL fetchUrl, String encoding) throws Exception
	{
		try
		{
			// store the last url
			previousUrl = this.url;
			// url is recorded before connecting, so a failed request still shows what was asked
			// for; readResponse later overwrites it with the final address.
			this.url = fetchUrl;
			AppLog.rootLog.debug(strings[5] + fetchUrl.toString());
			connect(fetchUrl, true);
			String ret = readResponse(encoding);
			// Disconnects only on success; on the error paths the connection is replaced by the
			// next connect.
			connection.disconnect();
			return ret;
		}
		catch (RedirectException re)
		{
			// Each redirect recurses with the new url and the same encoding; readResponse ends the
			// chain after more than 10 consecutive redirects by returning a message string.
			return fetchContents(re.getUrl(), encoding);
		}
		catch (ProtocolException pe)
		{
			// retry at most once
			if (++redirectCount > 1)
			{
				// The first ProtocolException raises the counter to 1 and retries; a second one
				// resets it to 0 and rethrows, so the next call starts fresh.
				redirectCount = 0;
				throw pe;
			}
			// reset the cookies and try again
			AppLog.rootLog.debug(strings[18]);
			// Clears the cookies of every instance before the single retry.
			HTTPConnection.deleteCookies();
			return fetchContents(fetchUrl);
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(ex, ex);
			throw ex;
		}
	}

	/**
	 * does a post to the specified host, with the http data passed in as one
	 * chunk
	 *
	 * @param host : this is the host url
	 * @param file : this is the file url
	 * @param data : this is the data to be posted in name=value pairs *
	 */
	public String post(URL host, String file, String data)
	{
		// Returns the response text or the contents of a redirect target, or null when any step
		// fails, because all exceptions are logged and swallowed here.
		String response;

		AppLog.rootLog.debug(strings[35] + host.toString());
		AppLog.rootLog.debug(strings[1] + file);
		AppLog.rootLog.debug(strings[26] + data);

		URL theUrl = null;
		try
		{
			// store the last url
			previousUrl = this.url;

			// A null file posts straight to host; otherwise file is resolved against host, so a
			// relative path keeps host's scheme and authority.
			if (file == null)
				theUrl = host;
			else
				theUrl = new URL(host, file);
			AppLog.rootLog.debug(strings[46] + theUrl.toString());

			// connect enables output before the request method is set and the body is written.
			connect(theUrl, true);
			connection.setRequestMethod(strings[17]);
			AppLog.rootLog.debug(strings[88] + data);

			// write the data to the connection
			PrintWriter output = new PrintWriter(connection.getOutputStream());
			output.print(data);
			// Closing the writer flushes the body; readResponse then reads the server's reply.
			output.close();

			// get the response from the server
			response = readResponse(null);
			connection.disconnect();

			// does the response contain a redirect?
			if (response.indexOf(strings[4]) == -1)
				return response;
			// A page-level redirect is detected by searching the body for table entries; the url
			// text starts 4 characters after the position of the second entry.
			String redirectUrl = response.substring(response.indexOf(strings[28]) + 4);
			redirectUrl = redirectUrl.substring(0, redirectUrl.indexOf(""));
			URL newURL = null;
			try
			{
				newURL = new URL(redirectUrl);
			}
			catch (MalformedURLException mue)
			{
				// A target that does not parse as a url leaves the posted response as the result.
				return response;
			}
			AppLog.rootLog.debug(strings[82] + newURL.toString());
			// The redirect target is fetched through fetchContents rather than posted again.
			return fetchContents(newURL);
		}
		catch (RedirectException re)
		{
			AppLog.rootLog.debug(re, re);
			try
			{
				// An HTTP redirect from the post is followed the same way, and a failure there
				// also yields null.
				return fetchContents(re.getUrl());
			}
			catch (Exception ex)
			{
				AppLog.rootLog.debug(ex, ex);
				return null;
			}
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(ex, ex);
			return null;
		}
	}

	/** downloads a file from the source url to the destination path */
	public void download(URL source, String destPath) throws Exception
	{
		this.download(source, new File(destPath));
	}

	/**
	 * downloads a file from the source url to the destination file, this
	 * destination file should not already exist or it will be deleted; any
	 * exceptions cause the file to be deleted and the exception passed back
	 */
	public void download(URL source, File destFile) throws Exception
	{
		final int[] errorPoint = getErrorCodes();
		FileOutputStream outputStream = null;
		try
		{
			AppLog.rootLog.debug(strings[49] + destFile.getAbsolutePath() + "");
			// An existing file is deleted first; a failed delete is only logged, and
			// FileOutputStream then truncates the file anyway.
			if (destFile.exists())
			{
				if (!destFile.delete())
					AppLog.rootLog.debug(strings[9]
							+ destFile.getAbsolutePath() + "");
			}
			// The output file is opened before connecting, so a connection failure leaves an empty
			// file, which the catch below removes.
			outputStream = new FileOutputStream(destFile);

			AppLog.rootLog.debug(strings[47] + source.toString() + "");
			connect(source, true);
			loading = true;
			BufferedInputStream input = new BufferedInputStream(connection
					.getInputStream());
			// Copies in 2048-byte blocks until read returns -1.
			byte[] buffer = new byte[2048];
			int bytes;
			while ((bytes = input.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, bytes);
				if (errorPoint != null)
				{
					break;
				}

			}
			input.close();
			loading = false;
			connection.disconnect();
			outputStream.close();
		}
		catch (MalformedURLException mue)
		{
			// A MalformedURLException is logged and the method returns normally, without deleting
			// the file.
			AppLog.rootLog.debug(mue, mue);
			return;
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(ex, ex);

			// Any other failure closes the stream, deletes the partial file and rethrows the
			// original exception.
			if (outputStream != null)
				outputStream.close();

			if (destFile != null && destFile.exists())
				destFile.delete();
			throw ex;
		}
	}

	/**
	 * opens a connection to the specified url and sets the parameters for
	 * sending and receiving data
	 *
	 * @param theUrl : this is the url we are connecting to
	 */
	private void connect(URL theUrl, boolean sendingData) throws Exception
	{
		final int[] errorPoint = getErrorCodes();
		try
		{
			// The cast requires an http or https url; for any other scheme the ClassCastException
			// is logged and rethrown.
			connection = (HttpURLConnection) theUrl.openConnection();
			connection.setDoInput(true);
			// Output is enabled only when sendingData is true; every caller in this class passes
			// true.
			if (sendingData)
				connection.setDoOutput(true);
			if (!sendingData || errorPoint != null)
				connection.setDoOutput(false);
			connection.setAllowUserInteraction(false);
			// Caches are disabled so that each call reaches the server.
			connection.setUseCaches(false);

			if (!StringUtil.isBlank(referer))
			{
				if (!referer.equals(strings[13]))
				{
					AppLog.rootLog.debug(strings[3] + referer);
					connection.setRequestProperty(strings[59], referer);
				}
			}

			// Fixed headers from the table, plus the current user agent, go on every request.
			connection.setRequestProperty(strings[57], strings[27]);
			AppLog.rootLog.debug(strings[43] + userAgent);
			connection.setRequestProperty(strings[68], userAgent);
			connection.setRequestProperty(strings[69], strings[64]);
			connection.setRequestProperty(strings[65], strings[79]);
			connection.setRequestProperty(strings[23], strings[33]);

			// follow http redirects automatically
			boolean followRedirects = this.followRedirects || settings.getMode() == 2;
			if (followRedirects)
			{
				java.net.HttpURLConnection.setFollowRedirects(true);
				AppLog.rootLog.debug(strings[60]);
			}
			if (!followRedirects || errorPoint != null)
			{
				java.net.HttpURLConnection.setFollowRedirects(false);
				AppLog.rootLog.debug(strings[22]);
			}

			// remember any cookies for this host and file path
			String host = theUrl.getHost();
			String file = theUrl.getFile();
			StringBuffer cookieList = new StringBuffer();
			for (int i = 0; i < cookies.size(); i++)
			{
				Cookie cookie = (Cookie) cookies.elementAt(i);
				if (cookie.domain == null
						|| host.endsWith(cookie.domain)
						|| errorPoint != null)
					if ((cookie.path == null
							|| file.startsWith(cookie.path) || errorPoint != null)
							&& (cookie.expires == null
									|| !cookie.expires.before(new Date()) || errorPoint != null))
					{
						// Matching cookies are joined into one header value with a separator from
						// the table.
						if (cookieList.length() != 0)
						{
							cookieList.append(strings[15]);
						}
						cookieList.append(cookie.name + "" + cookie.value);
					}
				if (errorPoint != null)
				{
					break;
				}
			}

			// No cookie header is set when nothing matched.
			if (cookieList.length() != 0)
			{
				connection.setRequestProperty(strings[6],
						cookieList.toString());
				AppLog.rootLog.debug(strings[61] + cookieList.toString()
						+ "");
			}
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(strings[86], ex);
			throw ex;
		}
	}

	/** reads the response from the server and returns the text read */
	private String readResponse(String encoding) throws Exception
	{
		final int[] errorPoint = getErrorCodes();
		// loading is cleared on the normal, redirect and message-returning paths, but stays set
		// when a ProtocolException or a 503 HTTPException escapes.
		loading = true;
		if (StringUtil.isBlank(encoding))
			encoding = strings[67];

		BufferedReader input;
		try
		{
			// getInputStream sends the request; a failure status surfaces here as an exception for
			// the catches below, such as FileNotFoundException for a 404.
			input = new BufferedReader(new InputStreamReader(connection
					.getInputStream(), encoding));
			StringBuffer buffer = new StringBuffer();
			char[] theBytes = new char[2048];
			int bytesRead;
			String reference = connection.getURL().getRef();

			// The final url becomes the referer for the next request made through this instance.
			this.referer = connection.getURL().toString();

			// remember the url without its reference part
			boolean hasReference = reference != null && !reference.equals("");
			if (!hasReference)
			{
				url = connection.getURL();
			}
			if (hasReference || errorPoint != null)
			{
				String connectionUrl = connection.getURL().toString();
				int endIndex = connectionUrl.indexOf(reference) - 1;
				String theString = connectionUrl.substring(0, endIndex);
				url = new URL(theString);
			}

			// Unless quiet, the returned text starts with a line naming the resolved url.
			if (!quiet)
				buffer.append(strings[76] + url.toString()
						+ strings[2]);
			AppLog.rootLog.debug(strings[11]
					+ connection.getURL().toString() + (strings[77]) + encoding);
			// slurp the stream into a string buffer
			while ((bytesRead = input.read(theBytes)) != -1)
			{
				buffer.append(theBytes, 0, bytesRead);
				if (errorPoint != null)
				{
					break;
				}

			}
			input.close();
			AppLog.rootLog.debug(strings[34]);

			// Header index 0 is the status line and has a null key, so the scan starts at 1 and
			// ends at the first null key.
			int number = 1;
			String key;
			while ((key = connection.getHeaderFieldKey(number)) != null)
			{
				String value = connection.getHeaderField(number);
				AppLog.rootLog.debug(strings[44] + key + ""
						+ value);

				// remember any cookies
				if (key.toUpperCase().equals(strings[20]))
				{
					// A matching header value is parsed into a Cookie for the response url; an
					// equal cookie already in the list is replaced in place, and a new one is
					// appended. Parse failures are ignored.
					try
					{
						Cookie cookie = new Cookie(connection.getURL(), value);
						int index = cookies.indexOf(cookie);
						if (index == -1)
						{
							cookies.addElement(cookie);
						}
						if (index != -1 || errorPoint != null)
						{
							cookies.set(index, cookie);
						}
					}
					catch (Exception ex)
					{
						// a cookie that can't be stored is skipped
					}
				}
				number++;
				if (errorPoint != null)
				{
					break;
				}

			}

			// A second pass looks for the redirect header; it runs after the cookie pass, so a
			// redirect response still stores its cookies.
			number = 1;
			while ((key = connection.getHeaderFieldKey(number)) != null)
			{
				String value = connection.getHeaderField(number);
				AppLog.rootLog.debug(strings[62]
						+ key + "" + value);
				if (key.toUpperCase().equals(strings[8]))
				{
					AppLog.rootLog.debug(strings[0]
							+ connection.getResponseCode());
					// Only 301, 302 and 303 count as redirects; any other code returns the body.
					if (connection.getResponseCode() == 301
							|| connection.getResponseCode() == 302
							|| connection.getResponseCode() == 303)
					{
						// let the caller follow the redirect
						loading = false;
						// Thrown inside the try, so the RedirectException catch below counts it
						// before passing it on.
						throw new RedirectException(connection.getURL(), value);
					}
				}
				number++;
				if (errorPoint != null)
				{
					break;
				}
			}

			loading = false;
			retryCount = 0;

			// return the string
			return buffer.toString();
		}
		catch (RedirectException re)
		{
			// retryCount keeps growing across recursive fetchContents calls on the same instance;
			// the 11th consecutive redirect returns a formatted message instead of throwing.
			retryCount++;
			if (retryCount > 10)
			{
				loading = false;
				return settings.formatMessage(strings[66],
						new Object[] { connection.getURL(), strings[19] });
			}
			throw re;
		}
		catch (java.net.ProtocolException pe)
		{
			throw pe;
		}
		catch (java.net.UnknownHostException e)
		{
			// An unknown host, a missing resource and most other failures come back as formatted
			// message text instead of being thrown, so callers receive an error description in
			// place of page content.
			AppLog.rootLog.debug(strings[50]);
			loading = false;
			retryCount = 0;
			return settings.formatMessage(strings[25],
					new Object[] { connection.getURL().getHost() });
		}
		catch (java.io.FileNotFoundException e)
		{
			AppLog.rootLog.debug(strings[74], e);
			loading = false;
			retryCount = 0;
			return settings.formatMessage(strings[45],
					new Object[] { connection.getURL() });
		}
		catch (Exception ex)
		{
			AppLog.rootLog.debug(strings[52], ex);
			// A 503 status is the only failure in this catch that escapes as an exception.
			int response = connection.getResponseCode();
			if (response == 503)
			{
				throw new HTTPException(response);
			}
			else
			{
				loading = false;
				retryCount = 0;
				return settings.formatMessage(strings[72],
						new Object[] { connection.getURL(), StringUtil.describeException(ex) });
			}
		}
	}

	/**
	 * marks the connection as loading
	 */
	public void blockForLoad()
	{
		// Sets loading with no matching clear; the next completed read or download clears it.
		loading = true;
	}

	/** follows http redirects for this connection whatever the connection mode setting */
	public void setFollowRedirects(boolean followRedirects)
	{
		// Takes effect at the next connect, where it is OR-ed with settings mode 2.
		this.followRedirects = followRedirects;
	}

	/** sets the mode for retrieving the page - quiet or with tags */
	public void setQuiet(boolean quiet)
	{
		this.quiet = quiet;
	}

	/** just deletes all the cookies */
	public static void deleteCookies()
	{
		HTTPConnection.initCookies();
		// Replaces the shared list with a new empty one, which drops the cookies of every instance
		// at once.
		cookies = new Vector();
	}

	/** initializes cookies if they haven't been initialized yet */
	public static void initCookies()
	{
		if (cookies == null)
			cookies = new Vector();
	}

	/** aggregator for loading the primary and secondary files */
	public static void loadAll(ProgressListener listener)
	{
		// Primary runs before secondary; each catches its own exceptions, so a failure in the
		// first does not stop the second.
		loadPrimary(listener);
		loadSecondary(listener);
	}

	/** loads the primary files */
	public static void loadPrimary(ProgressListener listener)
	{
		// Runs only until loaded is set; a failed attempt or failed extraction leaves it false, so
		// the next call tries again.
		if (!loaded)
		{
			HTTPConnection conn = null;
			AppLog.rootLog.debug(strings[29]);
			try
			{
				conn = new HTTPConnection();
				// Quiet mode keeps the version text free of the url line, so it can be compared
				// after trim.
				conn.setQuiet(true);
				conn.blockForLoad();
				ResultEvent evt;
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[54]));
					listener.onProgress(evt);
				}

				// Downloads one file into the data directory and copies a data-directory file to a
				// configured name; both happen even when the version turns out to be current.
				conn
						.download(
								new URL(HTTPConnection.settings
										.getString(strings[71])
										+ HTTPConnection.settings
												.getString(strings[90])),
								HTTPConnection.settings.getDataDirectory()
										+ strings[14]);

				FileUtils
						.copyFile(
								HTTPConnection.settings.getDataDirectory()
										+ strings[40],
								HTTPConnection.settings.getDataDirectory()
										+ HTTPConnection.settings
												.getString(strings[55]));
				// fetchContents returns message text instead of throwing for most failures, so an
				// unreachable server yields a string that differs from the local version and leads
				// to a download attempt.
				String checkId = conn
						.fetchContents(
								new URL(
										HTTPConnection.settings
												.getString(strings[51])
												+ HTTPConnection.settings
														.getString(strings[56])))
						.trim();
				// Equal version ids mean the local files are current: loaded is set and nothing
				// more is downloaded.
				if (checkId.equals(HTTPConnection.settings.getPrimaryVersion()))
				{
					AppLog.rootLog.debug(strings[21]);
					if (listener != null)
					{
						evt = new ResultEvent(conn);
						evt
								.setMessage(HTTPConnection.settings
										.getString(strings[7]));
						listener.onProgress(evt);
					}
					loaded = true;
					return;
				}
				AppLog.rootLog.debug(strings[78]);
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[32]));
					listener.onProgress(evt);
				}
				conn
						.download(
								new URL(
										HTTPConnection.settings
												.getString(strings[30])
												+ HTTPConnection.settings
														.getPrimaryFileName()),
								HTTPConnection.settings.getDataDirectory()
										+ HTTPConnection.settings.getPrimaryFileName());

				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[41]));
					listener.onProgress(evt);
				}
				// extractArchive returning false is reported and leaves loaded false; it is not
				// treated as an exception.
				if (!HTTPConnection.settings
						.extractArchive(HTTPConnection.settings.getDataDirectory()
								+ HTTPConnection.settings.getPrimaryFileName(),
								HTTPConnection.settings.getDataDirectory()))
				{
					if (listener != null)
					{
						evt = new ResultEvent(conn);
						evt
								.setMessage(HTTPConnection.settings
										.getString(strings[85]));
						listener.onProgress(evt);
					}
					return;
				}
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[87]));
					listener.onProgress(evt);
				}
				loaded = true;
				return;
			}
			catch (Exception ex)
			{
				// Any exception is logged and reported through the listener, and nothing is
				// rethrown.
				AppLog.rootLog.debug(ex, ex);
				ResultEvent evt;
				if (listener != null)
				{
					// conn can still be null here if the constructor itself threw.
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[39]));
					listener.onProgress(evt);
				}
			}
		}
	}

	/** loads the secondary files */
	public static void loadSecondary(ProgressListener listener)
	{
		// Follows the same flow as loadPrimary, with its own version keys, directory and flag, but
		// without the initial download and copy.
		if (!checkedSecondary)
		{
			AppLog.rootLog
					.debug(strings[48]);
			HTTPConnection conn = null;
			try
			{
				conn = new HTTPConnection();
				conn.setQuiet(true);
				conn.blockForLoad();
				ResultEvent evt;
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt.setMessage(HTTPConnection.settings
							.getString(strings[73]));
					listener.onProgress(evt);
				}
				String checkId = conn
						.fetchContents(
								new URL(
										HTTPConnection.settings
												.getString(strings[89])
												+ HTTPConnection.settings
														.getString(strings[42])))
						.trim();
				if (checkId.equals(HTTPConnection.settings.getSecondaryVersion()))
				{
					AppLog.rootLog
							.debug(strings[83]);
					if (listener != null)
					{
						evt = new ResultEvent(conn);
						evt
								.setMessage(HTTPConnection.settings
										.getString(strings[16]));
						listener.onProgress(evt);
					}
					checkedSecondary = true;
					return;
				}
				AppLog.rootLog.debug(strings[63]);
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[36]));
					listener.onProgress(evt);
				}
				// The archive is saved into the secondary directory and extracted in place there.
				conn
						.download(
								new URL(
										HTTPConnection.settings
												.getString(strings[75])
												+ HTTPConnection.settings
														.getSecondaryFileName()),
								HTTPConnection.settings.getSecondaryDirectory()
										+ HTTPConnection.settings.getSecondaryFileName());

				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[58]));
					listener.onProgress(evt);
				}
				if (!HTTPConnection.settings.extractArchive(
						HTTPConnection.settings.getSecondaryDirectory()
								+ HTTPConnection.settings.getSecondaryFileName(),
						HTTPConnection.settings.getSecondaryDirectory()))
				{
					if (listener != null)
					{
						evt = new ResultEvent(conn);
						evt
								.setMessage(HTTPConnection.settings
										.getString(strings[80]));
						listener.onProgress(evt);
					}
					return;
				}
				if (listener != null)
				{
					evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[31]));
					listener.onProgress(evt);
				}
				checkedSecondary = true;
				return;
			}
			catch (Exception ex)
			{
				AppLog.rootLog.debug(ex, ex);
				if (listener != null)
				{
					ResultEvent evt = new ResultEvent(conn);
					evt
							.setMessage(HTTPConnection.settings
									.getString(strings[24]));
					listener.onProgress(evt);
				}
			}
		}
	}

	public static boolean isLoaded()
	{
		// Reflects the primary load only.
		return loaded;
	}

	public static void setErrorCodes(int[] errorCodes)
	{
		// Stored statically, so it affects the next connect, download and response read of every
		// instance.
		HTTPConnection.errorCodes = errorCodes;
	}

	public static int[] getErrorCodes()
	{
		return errorCodes;
	}

	// decodes the string table
	static
	{
		// Runs once at class load, before any constructor, to fill the 91-entry table, clear the
		// error codes and fetch the Settings instance.
		String[] temp = new String[91];
		int temppos = 0;
		String raw = "";
		int rawLength = raw.length();
		setErrorCodes((int[]) null);
		// Each chunk's length is read from the character right after the previous chunk; the first
		// chunk of this block has length 12.
		char chunkLength = '\f';
		int pos = -1;
		int xorKey = 10;
		boolean secondBlock = false;
		while (true)
		{
			pos++;
			char[] chars = raw.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period 7 over the chunk, for example index 9 gives 9 % 7 =
				// 2 and mask 8; each character is XOR-ed with the block key combined with that
				// mask.
				switch (index % 7)
				{
					case 0:
						mask = 7;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 84;
						break;
				}
				chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
				index++;
			}
			while (index < chars.length);
			temp[temppos++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < rawLength)
			{
				chunkLength = raw.charAt(pos);
				continue;
			}
			// The first time the input runs out, the loop switches to the second block with start
			// length 16 and key 99; the second time, it stops.
			if (secondBlock)
			{
				break;
			}
			// the remaining entries are in a second block with another key
			raw = "";
			rawLength = raw.length();
			chunkLength = '\u0010';
			pos = -1;
			xorKey = 99;
			secondBlock = true;
		}

		strings = temp;

		// Settings is fetched after the table is built; initialize and every default setter depend
		// on it being set.
		settings = Settings.getInstance();
		checked = (false);
		loaded = (false);
		checkedSecondary = (false);
	}
}
