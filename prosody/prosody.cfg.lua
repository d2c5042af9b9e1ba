-- Local XMPP host of the RPC tests and example; domain and port as in xmpp.properties.
pidfile = "/var/lib/prosody/rpc-prosody.pid"
log = { info = "/var/lib/prosody/rpc-prosody.log" }
certificates = "/etc/prosody/certs"
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
c2s_ports = { 5222 }
interfaces = { "localhost" }
s2s_ports = { }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
