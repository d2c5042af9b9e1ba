#!/bin/bash
# Starts the XMPP host of the RPC tests and example: installs prosody if missing, registers the
# accounts of xmpp.properties, starts prosody with prosody.cfg.lua unless it runs already (prosodyctl
# runs it as the prosody user, so it reads a copy in /etc/prosody) and waits for the port. Stop it with
# prosodyctl --config /etc/prosody/rpc-prosody.cfg.lua stop
set -e
dir=$(cd "$(dirname "$0")" && pwd)
prop() { sed -n "s/^$1=//p" "$dir/xmpp.properties"; }
host=$(prop host) port=$(prop port)
up() { (exec 3<>"/dev/tcp/$host/$port") 2>/dev/null; }
[ "$(id -u)" = 0 ] || sudo=sudo
command -v prosody >/dev/null || { $sudo apt-get update && $sudo env DEBIAN_FRONTEND=noninteractive apt-get install -y prosody; }
$sudo install -m 644 "$dir/prosody.cfg.lua" /etc/prosody/rpc-prosody.cfg.lua
ctl() { $sudo prosodyctl --config /etc/prosody/rpc-prosody.cfg.lua "$@"; }
for a in server client; do ctl register "$(prop $a.user)" "$host" "$(prop $a.password)"; done
ctl status >/dev/null 2>&1 || ctl start
for i in $(seq 50); do up && exit 0; sleep 0.2; done
echo "prosody does not answer on $host:$port" >&2
exit 1
