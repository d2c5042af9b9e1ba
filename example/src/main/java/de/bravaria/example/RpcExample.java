/*
 * Serves one Greeter from a single registry over two transports in turn and calls it once over
 * each. The HTTP leg is complete before the XMPP leg starts: an embedded Jetty serves the
 * registry, a request is encoded and decoded by hand with XmlRpcCodec, and Jetty is stopped. The
 * XMPP leg then reads its settings, starts a server account on the same registry and calls it from
 * a second account. Because args[0] is read only in the XMPP leg, the HTTP output appears even
 * when no argument is given.
 */
package de.bravaria.example;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.rpc.server.RpcObjectRegistry;
import de.bravaria.com.rpc.xmlrpc.XmlRpcCodec;
import de.bravaria.com.rpc.xmlrpc.http.XmlRpcServlet;
import de.bravaria.com.rpc.xmlrpc.smack.XmppXmlRpcClient;
import de.bravaria.com.rpc.xmlrpc.smack.XmppXmlRpcServer;
import de.bravaria.com.xmpp.smack.XmppConnector;

import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;

/**
 * The RPC libraries in short: one object served by XmlRpcServlet in Jetty and by XmppXmlRpcServer on
 * the XMPP host, called once over each. Argument: the xmpp.properties of the XMPP host.
 */
public class RpcExample {

    /**
     * Reached as "greeter.greet": the name part before the last dot picks the registered object
     * and the rest picks the method, so greet("HTTP") returns "Hello, HTTP!".
     */
    public static class Greeter {
        public String greet(String name) {
            return "Hello, " + name + "!";
        }
    }

    public static void main(String[] args) throws Exception {
        RpcObjectRegistry registry = new RpcObjectRegistry();
        registry.register("greeter", new Greeter());

        XmlRpcServlet servlet = new XmlRpcServlet();
        servlet.setRegistry(registry);
        // Port 0 lets the system choose a free port. The real port is read back from the first
        // connector, which only works after start.
        Server jetty = new Server(new InetSocketAddress("localhost", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(servlet), "/xmlrpc");
        jetty.setHandler(context);
        jetty.start();
        URI uri = URI.create("http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/xmlrpc");
        // The body is a plain methodCall with one string param, so no XML-RPC client library is
        // needed on the calling side.
        HttpRequest post = HttpRequest.newBuilder(uri).header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(XmlRpcCodec.toMethodCall("greeter.greet", new Object[] {"HTTP"})))
                .build();
        InputStream body = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofInputStream()).body();
        Element answer = XmlRpcCodec.parse(body);
        // A fault response has no params, so it is checked first; otherwise getParameters returns
        // an empty array and index 0 throws.
        RpcException fault = XmlRpcCodec.getFault(answer);
        if (fault != null) {
            throw fault;
        }
        System.out.println("over HTTP: " + XmlRpcCodec.getParameters(answer)[0]);
        jetty.stop();

        Properties xmpp = new Properties();
        // Without an argument this throws ArrayIndexOutOfBoundsException, after the HTTP leg has
        // already printed.
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            xmpp.load(reader);
        }
        String host = xmpp.getProperty("host");
        // The file must hold host, port, server.user, server.password, client.user and
        // client.password; a missing port makes parseInt throw NumberFormatException.
        int port = Integer.parseInt(xmpp.getProperty("port"));
        XmppXmlRpcServer server = XmppXmlRpcServer.createWithNewConnection(xmpp.getProperty("server.user"), "example",
                xmpp.getProperty("server.password"), host, port, false, false, true);
        // The server gets the same registry that the servlet used, so the same "greeter" object
        // answers over XMPP.
        server.setRegistry(registry);
        server.startup();
        XmppConnector caller = new XmppConnector(xmpp.getProperty("client.user"), "example",
                xmpp.getProperty("client.password"), host, port, false, false, false);
        caller.connect();
        // The client sends to the server's own address over the caller's separate connection.
        Object result = new XmppXmlRpcClient(caller.getConnection()).call(server.getServerAddress(), "greeter.greet", "XMPP");
        System.out.println("over XMPP: " + result);
        // The caller disconnects before the server shuts down.
        caller.disconnect();
        server.shutdown();
    }
}
