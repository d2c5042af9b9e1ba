/*
 * Starts one Jetty on a free port, shared by all tests, with six servlet mappings over one
 * registry that holds a Calculator as "calc". The mappings cover no authentication, a converter
 * set directly, a factory given in code, a factory named by init parameter, a factory for another
 * transport, and a factory class that cannot be loaded. Each test posts calls built with
 * XmlRpcCodec over HttpURLConnection and decodes the response. Together they check the value round
 * trip, the executor's fault codes, authentication by the callbackHost query parameter, and HTTP
 * 500 for the unloadable factory.
 */
package de.bravaria.com.rpc.xmlrpc.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.common.authentication.RpcAuthToken;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverter;
import de.bravaria.com.rpc.common.authentication.RpcAuthTokenConverterFactory;
import de.bravaria.com.rpc.server.RpcObjectRegistry;
import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;
import de.bravaria.com.rpc.xmlrpc.smack.JID;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class XmlRpcServletTest {

    /**
     * Each argument comes back changed or echoed, so every XML-RPC type is checked in both
     * directions: 41 becomes 42, "hi" becomes "hi!", true becomes false, 1.25 becomes 2.5, and the
     * array and struct come back unchanged.
     */
    public static class Calculator {
        public Object[] echo(int i, String s, boolean b, double d, Object[] array, Map<String, Object> struct) {
            return new Object[] {i + 1, s + "!", !b, d * 2, array, struct};
        }

        /**
         * An unchecked exception here is expected to come back as code 5.
         */
        public int fail(String message) {
            throw new IllegalStateException(message);
        }

        /**
         * The code 42 shows that a call got through authentication and reached the method, while 4
         * shows it was stopped before.
         */
        public int refuse() throws RpcException {
            throw new RpcException(42, "refused");
        }
    }

    /** Authenticates only callers whose callback host is "trusted". */
    public static class TrustedHostFactory implements RpcAuthTokenConverterFactory<URL> {
        @Override
        public RpcAuthTokenConverter<URL, RpcAuthToken> getConverter() {
            return new RpcAuthTokenConverter<URL, RpcAuthToken>() {
                @Override
                public Class<URL> getTransportType() {
                    return URL.class;
                }

                @Override
                public RpcAuthToken convert(URL url) {
                    // Any non-null token counts as authenticated.
                    return "trusted".equals(url.getHost()) ? new RpcAuthToken() { } : null;
                }
            };
        }
    }

    /**
     * Accepts every JID caller. It is mounted on an HTTP servlet whose tokens are URLs, to test a
     * transport mismatch.
     */
    public static class JidFactory implements RpcAuthTokenConverterFactory<JID> {
        @Override
        public RpcAuthTokenConverter<JID, RpcAuthToken> getConverter() {
            return new RpcAuthTokenConverter<JID, RpcAuthToken>() {
                @Override
                public Class<JID> getTransportType() {
                    return JID.class;
                }

                @Override
                public RpcAuthToken convert(JID jid) {
                    return new RpcAuthToken() { };
                }
            };
        }
    }

    private static Server server;

    @BeforeAll
    static void startJetty() throws Exception {
        RpcObjectRegistry registry = new RpcObjectRegistry();
        registry.register("calc", new Calculator());
        XmlRpcServlet plain = new XmlRpcServlet();
        XmlRpcServlet converter = new XmlRpcServlet();
        converter.enableAuthentication(new TrustedHostFactory().getConverter());
        XmlRpcServlet factory = XmlRpcServlet.createWithAuthenticationEnabled(new TrustedHostFactory());
        XmlRpcServlet initParameter = new XmlRpcServlet();
        XmlRpcServlet otherType = new XmlRpcServlet();
        // Port 0 picks a free port, which send reads back from the first connector.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Every servlet built in code gets the registry. The missingFactory servlet is created by
        // Jetty from its class and gets none, so its test only checks the HTTP status.
        for (XmlRpcServlet servlet : new XmlRpcServlet[] {plain, converter, factory, initParameter, otherType}) {
            servlet.setRegistry(registry);
        }
        context.addServlet(new ServletHolder(plain), "/plain");
        context.addServlet(new ServletHolder(converter), "/converter");
        context.addServlet(new ServletHolder(factory), "/factory");
        ServletHolder holder = new ServletHolder(initParameter);
        // getName gives the binary name with $ for the nested class, which is the form
        // Class.forName accepts.
        holder.setInitParameter("authConverterFactory", TrustedHostFactory.class.getName());
        context.addServlet(holder, "/initParameter");
        holder = new ServletHolder(otherType);
        holder.setInitParameter("authConverterFactory", JidFactory.class.getName());
        context.addServlet(holder, "/otherType");
        holder = new ServletHolder(XmlRpcServlet.class);
        // The test expects that this class name, which cannot be loaded, makes the servlet answer
        // 500 rather than serve calls unauthenticated.
        holder.setInitParameter("authConverterFactory", "de.bravaria.MissingFactory");
        context.addServlet(holder, "/missingFactory");
        server.setHandler(context);
        server.start();
    }

    @AfterAll
    static void stopJetty() throws Exception {
        server.stop();
    }

    private static Element post(String path, String body) throws Exception {
        HttpURLConnection http = send(path, body);
        // Faults are expected to arrive as normal 200 responses that carry a fault element.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return XmlRpcCodec.parse(in);
        }
    }

    private static HttpURLConnection send(String path, String body) throws Exception {
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection http = (HttpURLConnection) new java.net.URL("http://localhost:" + port + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST. The response is read only when the
        // caller asks for it, for example through getResponseCode.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return http;
    }

    /** Posts a methodCall; returns the result, or throws the fault. */
    private static Object call(String path, String method, Object... params) throws Exception {
        Element response = post(path, XmlRpcCodec.toMethodCall(method, params));
        RpcException fault = XmlRpcCodec.getFault(response);
        if (fault != null) {
            throw fault;
        }
        // A successful response holds exactly one param.
        return XmlRpcCodec.getParameters(response)[0];
    }

    /**
     * Returns the fault. A result, or any other exception such as a non-200 status, becomes an
     * AssertionError.
     */
    private static RpcException fault(String path, String method, Object... params) {
        try {
            Object result = call(path, method, params);
            throw new AssertionError("expected a fault, got " + result);
        } catch (RpcException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void postedCallAnswersTheReturnValue() throws Exception {
        // The null element checks the nil round trip inside an array.
        Object[] array = {1, "two", null};
        // A whole number of seconds is used because the dateTime format drops milliseconds. Both
        // sides run in the same JVM time zone.
        Date when = new Date(1700000000000L);
        // "<", ">" and "&" check escaping. The struct is compared by key, so the unspecified order
        // of Map.of does not matter.
        Map<String, Object> struct = Map.of("name", "a <b> & c", "bytes", new byte[] {1, 2}, "when", when);
        Object[] result = (Object[]) call("/plain", "calc.echo", 41, "hi", true, 1.25, array, struct);
        assertEquals(42, result[0]);
        assertEquals("hi!", result[1]);
        assertEquals(false, result[2]);
        assertEquals(2.5, result[3]);
        assertArrayEquals(array, (Object[]) result[4]);
        Map<?, ?> echoed = (Map<?, ?>) result[5];
        assertEquals("a <b> & c", echoed.get("name"));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) echoed.get("bytes"));
        assertEquals(when, echoed.get("when"));
    }

    @Test
    void failuresAnswerFaults() {
        // "nobody" is not registered, and "echo" has no dot; both give 1.
        assertEquals(1, fault("/plain", "nobody.echo").getCode());
        assertEquals(1, fault("/plain", "echo").getCode());
        // No method is named missing. fail takes a String, so an Integer argument matches no
        // method either; both give 2.
        assertEquals(2, fault("/plain", "calc.missing").getCode());
        assertEquals(2, fault("/plain", "calc.fail", 1).getCode());
        RpcException thrown = fault("/plain", "calc.fail", "broken");
        assertEquals(5, thrown.getCode());
        assertEquals("calc.fail failed: broken", thrown.getMessage());
        assertEquals(42, fault("/plain", "calc.refuse").getCode());
    }

    @Test
    void converterAuthenticatesTheCallbackUrlElseTheRemoteHost() throws Exception {
        // Without callbackHost the URL host is null, so the converter returns null and the call is
        // refused with 4 before the method runs.
        assertEquals(4, fault("/converter", "calc.refuse").getCode());
        // The callbackHost parameter goes in the query string, while the call itself stays in the
        // body.
        assertEquals(42, fault("/converter?callbackHost=trusted&callbackPort=8080", "calc.refuse").getCode());
    }

    @Test
    void factoryFromCodeOrInitParameterAuthenticates() {
        for (String path : new String[] {"/factory", "/initParameter"}) {
            assertEquals(4, fault(path, "calc.refuse").getCode());
            assertEquals(42, fault(path + "?callbackHost=trusted", "calc.refuse").getCode());
        }
    }

    @Test
    void unloadableFactoryClassFailsTheServletInsteadOfSkippingAuthentication() throws Exception {
        // Uses send instead of post because post would require status 200.
        assertEquals(500, send("/missingFactory", XmlRpcCodec.toMethodCall("calc.refuse", new Object[0])).getResponseCode());
    }

    @Test
    void converterForAnotherTransportAnswersFault3() {
        // The JID converter cannot take the URL token. The test expects fault 3 for this, even
        // with a trusted host.
        assertEquals(3, fault("/otherType?callbackHost=trusted", "calc.refuse").getCode());
    }

    @Test
    void malformedXmlAnswersFault0() throws Exception {
        // The unclosed elements make parsing fail. The test expects HTTP 200 carrying fault 0, not
        // an error status.
        assertEquals(0, XmlRpcCodec.getFault(post("/plain", "<methodCall><methodName>calc.refuse")).getCode());
    }
}
