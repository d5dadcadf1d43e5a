package com.cynedor.http;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Answers the proxy's and the web sites' requests for a user name and password.
 * The proxy user set on the proxy settings page (the http.proxyUser system
 * property) is tried first; otherwise, or when the server refused the
 * credentials, the user is asked.
 */
public class ConnectionAuthenticator extends Authenticator
{
	/** credentials handed out in this session, by proxy or site realm */
	private static final Hashtable given = new Hashtable();
	/** the url each of them was last handed out for */
	private static final Hashtable givenFor = new Hashtable();

	/** installed by an HTTPConnection for its requests */
	public ConnectionAuthenticator(HTTPConnection connection)
	{
		super();
	}

	protected PasswordAuthentication getPasswordAuthentication()
	{
		boolean proxy = getRequestorType() == RequestorType.PROXY;
		String key = (proxy ? "proxy " : "site ") + getRequestingHost() + ":" + getRequestingPort() + " "
				+ getRequestingPrompt();
		String url = String.valueOf(getRequestingURL());

		synchronized (given)
		{
			PasswordAuthentication previous = (PasswordAuthentication) given.get(key);
			// asked again for the same url: the server refused what was given
			boolean refused = previous != null && url.equals(givenFor.get(key));
			PasswordAuthentication answer = null;
			if (previous != null && !refused)
			{
				answer = previous;
			}
			else
			{
				String user = previous != null ? previous.getUserName() : null;
				if (proxy && previous == null)
				{
					user = System.getProperty("http.proxyUser");
					String password = System.getProperty("http.proxyPassword");
					if (user != null && user.trim().length() > 0 && password != null)
						answer = new PasswordAuthentication(user.trim(), password.toCharArray());
				}
				if (answer == null)
					answer = ask(proxy, user);
			}

			if (answer == null)
			{
				given.remove(key);
				givenFor.remove(key);
				return null;
			}
			given.put(key, answer);
			givenFor.put(key, url);
			return answer;
		}
	}

	/** asks the user for a name and password, null if cancelled or there is no screen */
	private PasswordAuthentication ask(final boolean proxy, final String user)
	{
		if (GraphicsEnvironment.isHeadless())
			return null;
		final PasswordAuthentication[] result = new PasswordAuthentication[1];
		final String host = getRequestingHost();
		final String realm = getRequestingPrompt();
		Runnable dialog = new Runnable()
		{
			public void run()
			{
				JTextField userField = new JTextField(user == null ? "" : user, 20);
				JPasswordField passwordField = new JPasswordField(20);
				JPanel panel = new JPanel(new GridLayout(0, 1, 2, 2));
				panel.add(new JLabel(host + (realm == null || realm.length() == 0 ? "" : " (" + realm + ")")));
				panel.add(new JLabel("User name:"));
				panel.add(userField);
				panel.add(new JLabel("Password:"));
				panel.add(passwordField);
				int choice = JOptionPane.showConfirmDialog(null, panel,
						proxy ? "Proxy authentication" : "Site authentication",
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (choice == JOptionPane.OK_OPTION && userField.getText().trim().length() > 0)
					result[0] = new PasswordAuthentication(userField.getText().trim(), passwordField.getPassword());
			}
		};
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				dialog.run();
			else
				SwingUtilities.invokeAndWait(dialog);
		}
		catch (Exception ex)
		{
			return null;
		}
		return result[0];
	}
}
