/*
 * Tests RedirectException, Cookie and ConnectionAuthenticator against a JDK HttpServer bound to a
 * free loopback port, started before each test and stopped after it. answer registers a path that
 * returns a fixed status, an optional header and a body, and open turns off automatic redirects,
 * so the tests can read the raw 302 and Set-Cookie headers and hand them to the classes under
 * test. The proxy test makes the same server act as a proxy that demands Basic credentials.
 */
package com.cynedor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The http helper classes against a web server on a loopback port. */
public class HttpClassesTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The default Authenticator and the proxy properties apply to the whole JVM, so they are
        // cleared after each test.
        Authenticator.setDefault(null);
        System.clearProperty("http.proxyUser");
        System.clearProperty("http.proxyPassword");
    }

    /**
     * The response length is the UTF-8 byte count of the body, which sendResponseHeaders needs
     * before the body is written.
     */
    private void answer(String path, final int code, final String header, final String value, final String body) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (header != null)
                    exchange.getResponseHeaders().add(header, value);
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // With redirects off, the 302 and its Location header reach the test instead of being
        // followed.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        return text;
    }

    @Test
    public void aRelativeRedirectLeadsToThePageItNames() throws Exception {
        answer("/books/old", 302, "Location", "new?id=7", "moved");
        answer("/books/new", 200, null, null, "the new page");

        HttpURLConnection first = open(new URL(base + "/books/old"));
        assertEquals(302, first.getResponseCode());
        // "new?id=7" is resolved against /books/old, which replaces the last path segment and
        // gives /books/new?id=7.
        RedirectException redirect = new RedirectException(first.getURL(), first.getHeaderField("Location"));

        assertEquals(base + "/books/new?id=7", redirect.getUrl().toString());
        assertEquals("the new page", read(open(redirect.getUrl())));
    }

    @Test
    public void aCookieIsReadAndLaterRemovedByTheServer() throws Exception {
        answer("/shop/login", 200, "Set-Cookie", "session=abc123; Path=/shop; Max-Age=3600; HttpOnly", "in");
        answer("/shop/logout", 200, "Set-Cookie", "session=; Path=/shop; Expires=Thu, 01 Jan 1970 00:00:00 GMT", "out");

        HttpURLConnection login = open(new URL(base + "/shop/login"));
        read(login);
        Cookie cookie = new Cookie(login.getURL(), login.getHeaderField("Set-Cookie"));
        assertEquals("session", cookie.name);
        assertEquals("abc123", cookie.value);
        // The Set-Cookie has no Domain attribute, so the domain is taken from the request host.
        assertEquals("127.0.0.1", cookie.domain);
        assertEquals("/shop", cookie.path);
        // Max-Age of 3600 seconds puts the expiry in the future.
        assertTrue(cookie.expires.after(new Date()));

        HttpURLConnection logout = open(new URL(base + "/shop/logout"));
        read(logout);
        Cookie removal = new Cookie(logout.getURL(), logout.getHeaderField("Set-Cookie"));
        // The logout cookie is equal to the login cookie even though its value and expiry differ,
        // as they share a name, domain and path.
        assertEquals(cookie, removal); // replaces the stored cookie
        // An Expires at the epoch lies in the past, so the cookie reads as expired.
        assertTrue(removal.expires.before(new Date()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aCookieForAnotherDomainIsRefused() throws Exception {
        new Cookie(new URL(base + "/"), "id=1; Domain=example.org");
    }

    @Test(expected = IllegalArgumentException.class)
    public void aCookieForATopLevelDomainIsRefused() throws Exception {
        // A Domain with a single label is refused even though it ends the host name.
        new Cookie(new URL("http://shop.example/"), "id=1; Domain=example");
    }

    @Test
    public void theProxyUserFromTheSettingsIsSentToTheProxy() throws Exception {
        // the server plays the proxy and wants the user and password
        final String expected = "Basic " + Base64.getEncoder().encodeToString("reader:secret".getBytes(StandardCharsets.UTF_8));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean allowed = expected.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
                // Without the right header the server answers 407 with a Proxy-Authenticate
                // challenge, which makes HttpURLConnection ask the default Authenticator and send
                // the request again.
                if (!allowed)
                    exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                byte[] bytes = (allowed ? "through" : "denied").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(allowed ? 200 : 407, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        System.setProperty("http.proxyUser", "reader");
        System.setProperty("http.proxyPassword", "secret");
        // The authenticator is built with null and must answer the proxy challenge from the
        // http.proxyUser and http.proxyPassword properties set above.
        Authenticator.setDefault(new ConnectionAuthenticator(null));

        // The proxy is the test server itself, so the request for /item reaches its "/" handler.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/item").openConnection(proxy);
        // A 200 with "through" shows that the retried request carried the expected credentials.
        assertEquals(200, connection.getResponseCode());
        assertEquals("through", read(connection));
    }
}
