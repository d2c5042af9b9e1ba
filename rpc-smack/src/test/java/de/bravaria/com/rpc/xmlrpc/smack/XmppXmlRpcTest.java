/*
 * Exercises the XML-RPC client and server and the connector against a running XMPP server. One
 * caller connection with a 5 s client timeout is shared by all tests, while each test creates and
 * closes its own servers or connectors. Calls to a registered Service check results, kept fault
 * codes, plain exceptions as 5, unreachable targets as -8 and timeouts as -9. Further tests check
 * how shutdown differs for a server that owns its connection, that async startup yields an
 * address, the order of connector listener events, and the JID helpers.
 */
package de.bravaria.com.rpc.xmlrpc.smack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravaria.com.rpc.RpcException;
import de.bravaria.com.xmpp.smack.XmppConnectionEvent;
import de.bravaria.com.xmpp.smack.XmppConnectionException;
import de.bravaria.com.xmpp.smack.XmppConnector;
import de.bravaria.com.xmpp.smack.XmppConnectorListener;

import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Runs against the prosody of ../prosody (started by its start.sh) with the accounts of xmpp.properties. */
class XmppXmlRpcTest {

    /**
     * Covers each call outcome: a value, an unchecked exception, an RpcException with its own
     * code, and a late answer.
     */
    public static class Service {
        public String greet(String name, int times) {
            // "<&>" repeated twice gives "<&><&>", so XML special characters must survive encoding
            // in both directions.
            return name.repeat(times);
        }

        public int fail() {
            // The first test expects this to reach the caller as fault code 5.
            throw new IllegalStateException("broken");
        }

        public int refuse() throws RpcException {
            // The caller must get code 42 back unchanged.
            throw new RpcException(42, "refused");
        }

        /**
         * 1500 ms against a 300 ms client timeout forces the -9 case.
         */
        public int sleep(int millis) throws InterruptedException {
            Thread.sleep(millis);
            return millis;
        }
    }

    /**
     * Filled once before all tests. The caller connection and its client are reused by every test.
     */
    private static final Properties xmpp = new Properties();
    private static XmppConnector caller;
    private static XmppXmlRpcClient client;

    @BeforeAll
    static void startProsodyAndCaller() throws Exception {
        // Every test fails if start.sh does not exit with 0, and the properties are read only
        // after it has run.
        assertEquals(0, new ProcessBuilder("../prosody/start.sh").inheritIO().start().waitFor());
        try (Reader reader = Files.newBufferedReader(Path.of("../prosody/xmpp.properties"))) {
            xmpp.load(reader);
        }
        // Logs in with resource "caller", which jidsOfLoggedInConnection checks in the full JID.
        caller = connector("client", "caller", p("client.password"), port());
        caller.connect();
        client = new XmppXmlRpcClient(caller.getConnection());
        // 5000 ms instead of the default 30000, so a lost answer fails a test within 5 s.
        client.setTimeout(5000);
    }

    @AfterAll
    static void disconnectCaller() {
        caller.disconnect();
    }

    @Test
    void serverOnNewConnectionAnswersCallsFaultsAndTimeouts() throws Exception {
        XmppXmlRpcServer server = newServer("rpc");
        server.startup();
        JID address = server.getServerAddress();
        // The address is the server account at the caller's domain with the resource "rpc" passed
        // to newServer.
        assertEquals(JID.createJidForTarget(caller.getConnection(), p("server.user"), "rpc"), address);
        assertEquals("<&><&>", client.call(address, "service.greet", "<&>", 2));
        assertEquals(42, code(() -> client.call(address, "service.refuse")));
        assertEquals(5, code(() -> client.call(address, "service.fail")));
        JID nobody = JID.createJidForTarget(caller.getConnection(), p("server.user"), "nobody");
        // No session listens on resource "nobody", so the error reply becomes -8.
        assertEquals(-8, code(() -> client.call(nobody, "service.greet", "x", 1)));
        // A separate client, so the shared one keeps its 5000 ms timeout.
        XmppXmlRpcClient impatient = new XmppXmlRpcClient(caller.getConnection());
        impatient.setTimeout(300);
        assertEquals(-9, code(() -> impatient.call(address, "service.sleep", 1500)));

        server.shutdown();
        // A server made with its own connection closes that connection on shutdown, so the same
        // address then answers with -8.
        assertFalse(server.getConnection().isConnected());
        assertEquals(-8, code(() -> client.call(address, "service.greet", "x", 1)));
    }

    @Test
    void serverOnExistingConnectionStopsListeningStaysConnectedAndStartsAgain() throws Exception {
        XmppConnector connector = connector("server", "existing", p("server.password"), port());
        connector.connect();
        // Here the test owns the connection: shutdown must only stop listening, and the test
        // disconnects the connection itself at the end.
        XmppXmlRpcServer server = XmppXmlRpcServer.createWithExistingConnection(connector.getConnection());
        server.getRegistry().register("service", new Service());
        server.startup();
        JID address = server.getServerAddress();
        assertEquals("x", client.call(address, "service.greet", "x", 1));

        server.shutdown();
        assertTrue(connector.isConnected());
        // The resource is still online but no longer handles the call, which still ends in -8.
        assertEquals(-8, code(() -> client.call(address, "service.greet", "x", 1)));
        // The same server object starts again on the same connection.
        server.startup();
        assertEquals("x", client.call(address, "service.greet", "x", 1));
        connector.disconnect();
    }

    @Test
    void asyncStartupConnectsFromTheTimer() throws Exception {
        XmppXmlRpcServer server = newServer("async");
        server.startupAsync();
        // Waits up to 100 times 100 ms, 10 s in all, because getServerAddress stays null until the
        // timer has connected.
        for (int i = 0; i < 100 && server.getServerAddress() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("yy", client.call(server.getServerAddress(), "service.greet", "y", 2));
        server.shutdown();
    }

    @Test
    void connectorTellsListenersOfConnectsDisconnectsAndFailures() throws Exception {
        // Events and failures share one list, so failure codes are negated to tell them apart.
        List<Integer> heard = new CopyOnWriteArrayList<>(); // events; failures as negative codes
        XmppConnectorListener listener = new XmppConnectorListener() {
            @Override
            public void onConnectionEvent(XmppConnector connector, XmppConnectionEvent event) {
                heard.add(event.getCode());
            }

            @Override
            public void onConnectionFailure(XmppConnector connector, XmppConnectionException e) {
                heard.add(-e.getCode());
            }
        };
        // With null the server picks the resource; with "named" that resource must be bound as
        // given.
        for (String resource : new String[] {null, "named"}) {
            XmppConnector connector = connector("client", resource, p("client.password"), port());
            connector.addXmppConnectorListener(listener);
            connector.connect();
            assertTrue(connector.isConnected());
            String bound = JID.fetchFromConnection(connector.getConnection()).getResource();
            // For null this holds trivially, so the assertNotNull below checks that a resource was
            // assigned.
            assertEquals(resource == null ? bound : resource, bound);
            assertNotNull(bound);
            connector.disconnect();
            assertFalse(connector.isConnected());
        }

        XmppConnector wrongPassword = connector("client", null, "wrong", port());
        wrongPassword.addXmppConnectorListener(listener);
        // A rejected login fails with code 3; the disconnect after the failed connect must not
        // throw.
        assertEquals(3, assertThrows(XmppConnectionException.class, wrongPassword::connect).getCode());
        wrongPassword.disconnect();
        int closedPort;
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so the
        // connect fails with code 1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        XmppConnector noServer = connector("client", null, p("client.password"), closedPort);
        noServer.addXmppConnectorListener(listener);
        assertEquals(1, assertThrows(XmppConnectionException.class, noServer::connect).getCode());
        // Traced: two connect and disconnect pairs give 1, 2, 1, 2; the wrong password gives -3
        // and its disconnect 2; the closed port gives -1. A failed connect adds no event 1.
        assertEquals(List.of(1, 2, 1, 2, -3, 2, -1), heard);
    }

    @Test
    void jidsOfLoggedInConnection() throws Exception {
        XMPPConnection connection = caller.getConnection();
        JID me = JID.fetchFromConnection(connection);
        assertEquals(p("client.user") + "@" + p("host") + "/caller", me.toString());
        assertEquals(connection.getUser(), me.toJid());
        // A null resource gives the bare JID.
        assertEquals("someone@" + p("host"), JID.createJidForTarget(connection, "someone", null).toString());
        assertEquals(new JID("someone@" + p("host") + "/r"), JID.createJidForTarget(connection, "someone", "r"));
    }

    private static XmppXmlRpcServer newServer(String resource) throws Exception {
        XmppXmlRpcServer server = XmppXmlRpcServer.createWithNewConnection(p("server.user"), resource,
                p("server.password"), p("host"), port(), false, false, true);
        // The Service is registered before startup, so it is in place for the first call.
        server.getRegistry().register("service", new Service());
        return server;
    }

    private static XmppConnector connector(String account, String resource, String password, int port)
            throws Exception {
        return new XmppConnector(p(account + ".user"), resource, password, p("host"), port, false, false, false);
    }

    /**
     * Runs the call, requires an RpcException, and returns its code.
     */
    private static int code(Executable call) {
        return assertThrows(RpcException.class, call).getCode();
    }

    private static String p(String key) {
        return xmpp.getProperty(key);
    }

    private static int port() {
        return Integer.parseInt(p("port"));
    }
}
