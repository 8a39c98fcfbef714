#!/bin/bash
# Starts the chat server (Debian's prosody) on 127.0.0.1:PORT (default 15222) unless something
# already listens there. Its config, log and pid file go under /tmp/hx-xmpp-PORT; accounts and
# VCards live in memory only, so each start begins empty. Plain passwords without TLS, in-band
# registration (the app creates its account on first login) and legacy VCards.
# Stop it: kill $(cat /tmp/hx-xmpp-PORT/prosody.pid)
set -e
PORT=${1:-15222}
DIR=/tmp/hx-xmpp-$PORT
listening() { (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
listening && exit 0
command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install -y prosody)" >&2; exit 1; }
mkdir -p "$DIR/certs"
cat > "$DIR/prosody.cfg.lua" <<CFG
data_path = "$DIR"
pidfile = "$DIR/prosody.pid"
log = { info = "$DIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
modules_enabled = { "roster", "saslauth", "disco", "ping", "register", "vcard_legacy", "posix" }
modules_disabled = { "s2s", "offline" }
authentication = "internal_plain"
storage = "memory"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "chat.example"
CFG
if [ "$(id -u)" = 0 ]; then
    # prosody won't run as root: its folder belongs to the prosody user, which runs it.
    chown -R prosody:prosody "$DIR"
    runuser -u prosody -- prosody -D --config "$DIR/prosody.cfg.lua"
else
    prosody -D --config "$DIR/prosody.cfg.lua"
fi
for i in $(seq 100); do listening && exit 0; sleep 0.1; done
echo "prosody did not start on port $PORT; see $DIR/prosody.log" >&2
exit 1
