/*
 * Starts one Jetty server per test JVM and offers HTTP helpers against it. start copies the app,
 * overlays the test files and starts the server once. context, signedIn and request all call start
 * first, so any helper can be the first call. signedIn posts the login form once and caches the
 * session cookie, which request attaches by default, and get and post are shortcuts over request.
 * Response keeps the connection so headers stay readable after the body is read.
 */
package com.evtetec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the web app in Jetty 9.4 as `mvn jetty:run` does (same web.xml and configuration, context path /),
 * once per test JVM, on a free port of 127.0.0.1. The app runs from a copy of src/main/webapp in
 * target/test-webapp, with src/test/webapp (the tests' own action files) laid over it.
 * Requests without a cookie of their own go in the session of the signed-in user manager (its role passes the
 * privilege filter); a cookie "" sends none.
 */
public final class TestWebApp {
    private static Server server;
    private static String baseUrl;
    private static String signedIn;

    public static synchronized String start() throws Exception {
        // Guarded by the class lock, so concurrent tests start only one server. Later calls just
        // return the cached URL.
        if (server == null) {
            Server s = new Server();
            // No port is set, so a free port is bound and read back after start.
            ServerConnector connector = new ServerConnector(s);
            connector.setHost("127.0.0.1");
            s.addConnector(connector);
            // Puts annotation scanning before JettyWebXmlConfiguration and the env and plus
            // configurations after FragmentConfiguration, so annotations and environment entries
            // of the app are processed.
            Configuration.ClassList classList = Configuration.ClassList.setServerDefault(s);
            classList.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            classList.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
                    "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
            Path dir = Paths.get("target", "test-webapp");
            // Reverse order lists children before their parents, so each directory is empty when
            // deleted. Files left from an earlier run are gone before copying.
            if (Files.exists(dir)) {
                try (Stream<Path> old = Files.walk(dir)) {
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            copy(Paths.get("src", "main", "webapp"), dir);
            // Copied second with REPLACE_EXISTING, so a test file at the same relative path
            // replaces the main one.
            copy(Paths.get("src", "test", "webapp"), dir);
            WebAppContext webApp = new WebAppContext(dir.toString(), "/");
            // Classes come from the test classpath first, so test code and the app share the
            // loaded classes.
            webApp.setParentLoaderPriority(true);
            // Limits the container jars scanned for web resources to the apache-jsp jars.
            webApp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
            s.setHandler(webApp);
            s.start();
            // Assigned only after a successful start, so a failed start is tried again on the next
            // call.
            server = s;
            baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
        }
        return baseUrl;
    }

    public static WebAppContext context() throws Exception {
        start();
        return (WebAppContext) server.getHandler();
    }

    public static synchronized String signedIn() throws Exception {
        if (signedIn == null) {
            Response r = request("POST", "/login", "application/x-www-form-urlencoded",
                    "loginName=manager&password=manager".getBytes(StandardCharsets.UTF_8), "");
            // Keeps only "name=value" of the cookie and drops attributes such as Path. Passing ""
            // as cookie keeps the login request itself from calling signedIn again.
            signedIn = r.header("Set-Cookie").split(";")[0];
        }
        return signedIn;
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.exists(from)) {
            return;
        }
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Resolves the relative path as a string, so it works even if the two paths belong
                // to different file systems.
                Path target = to.resolve(from.relativize(p).toString());
                // Files.walk gives a directory before its contents, so the parent exists by the
                // time a file is copied.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** The response of a request: status, headers and body. */
    public static class Response {
        public int status;
        public HttpURLConnection connection;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return connection.getHeaderField(name);
        }
    }

    public static Response get(String path) throws Exception {
        return request("GET", path, null, null, null);
    }

    public static Response post(String path, String form) throws Exception {
        return request("POST", path, "application/x-www-form-urlencoded; charset=UTF-8",
                form.getBytes(StandardCharsets.UTF_8), null);
    }

    public static Response request(String method, String path, String contentType, byte[] body, String cookie)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        // Redirects come back unfollowed, so tests can see the 3xx status and its headers.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        // A null cookie means the signed-in session, "" means no cookie, and any other value is
        // sent as given.
        if (cookie == null) {
            cookie = signedIn();
        }
        if (cookie.length() > 0) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Response r = new Response();
        r.connection = c;
        r.status = c.getResponseCode();
        // For a status of 400 or above getInputStream throws, so the error stream is read instead.
        // It can be null when there is no body.
        InputStream in = r.status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(buf);
            in.close();
        }
        r.body = buf.toByteArray();
        return r;
    }
}
