/*
 * Holds an XMPP address split into user, server and resource parts, usable as an RPC transport
 * token, with value equality over all three parts. The constructor parses a string, toString
 * rebuilds it, and the static helpers derive addresses from the logged-in user of a Smack
 * connection.
 */
package de.bravaria.com.rpc.xmlrpc.smack;

import de.bravaria.com.rpc.common.RpcTransportToken;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.jivesoftware.smack.XMPPConnection;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppStringUtils;

public class JID implements RpcTransportToken {

	/**
	 * Places the target user on the server of the connection's own address; for example, user peer
	 * and resource r give peer@<server>/r. Returns null while the connection has no logged-in
	 * user.
	 */
	public static JID createJidForTarget(XMPPConnection xmppConnection,
			String targetUsername, String targetResource) {
		Validate.notEmpty(targetUsername, "targetUsername=empty");

		JID connectionJid = fetchFromConnection(xmppConnection);
		if (connectionJid != null) {
			String targetJid = targetUsername + "@"
					+ connectionJid.getServer();
			if (!StringUtils.isEmpty(targetResource)) {
				targetJid += "/" + targetResource;
			}
			return new JID(targetJid);
		} else {
			return null;
		}
	}

	public static JID fetchFromConnection(XMPPConnection xmppConnection) {
		Validate.notNull(xmppConnection, "xmppConnection=null");

		EntityFullJid user = xmppConnection.getUser();
		if (user != null) {
			return new JID(user.toString());
		} else {
			return null;
		}
	}

	private String _user;
	private String _server;
	private String _resource;

	/**
	 * Requires a non-empty domain part; an empty local part or resource is accepted.
	 */
	public JID(String string) {
		_user = XmppStringUtils.parseLocalpart(string);
		_server = XmppStringUtils.parseDomain(string);
		_resource = XmppStringUtils.parseResource(string);
		Validate.notEmpty(_server, "Invalid JID");
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		Validate.notEmpty(user, "user=empty");
		_user = user;
	}

	public String getServer() {
		return _server;
	}

	public void setServer(String server) {
		Validate.notEmpty(server, "server=empty");
		_server = server;
	}

	public String getResource() {
		return _resource;
	}

	public void setResource(String resource) {
		_resource = resource;
	}

	/**
	 * Reparses the rebuilt string, so setter values that break XMPP string rules surface here as
	 * an XmppStringprepException.
	 */
	public Jid toJid() throws XmppStringprepException {
		return JidCreate.from(toString());
	}

	/**
	 * Leaves out the user and its @ separator, or the resource and its slash, when either is
	 * empty, so a bare server string round-trips through the constructor.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(_user)) {
			sb.append(_user);
			sb.append("@");
		}
		sb.append(_server);
		if (!StringUtils.isEmpty(_resource)) {
			sb.append("/");
			sb.append(_resource);
		}
		return sb.toString();
	}

	/**
	 * Uses the same three fields as equals, so JIDs that are equal also have equal hash codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_resource == null) ? 0 : _resource.hashCode());
		result = prime * result + ((_server == null) ? 0 : _server.hashCode());
		result = prime * result + ((_user == null) ? 0 : _user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JID other = (JID) obj;
		if (_resource == null) {
			if (other._resource != null)
				return false;
		} else if (!_resource.equals(other._resource))
			return false;
		if (_server == null) {
			if (other._server != null)
				return false;
		} else if (!_server.equals(other._server))
			return false;
		if (_user == null) {
			if (other._user != null)
				return false;
		} else if (!_user.equals(other._user))
			return false;
		return true;
	}

}
