#!/usr/bin/env bash
# Starts the server on this machine: PostgreSQL, the database and keys on first use
# (bin/setup.sh), the build, the media server stand-in (stubs/fcs) on FCS_ORIGIN_PORT, then the
# server (Launcher) on HTTP_PORT, its console on CONSOLE_PORT of 127.0.0.1. Ctrl-C stops it.
# Settings: see bin/setup.sh.
set -euo pipefail

CORE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$CORE/.." && pwd)"
export SERVER_VAR="${SERVER_VAR:-$CORE/var}"

"$CORE/bin/setup.sh"

# packaging the core writes its runtime classpath to target/classpath.txt
(cd "$ROOT" && mvn -B -q -pl core -am package -DskipTests)
CP="$CORE/target/classes:$(cat "$CORE/target/classpath.txt")"

setting() { sed -n "s/^$1=//p" "$SERVER_VAR/custom.ini" | tail -1; }
HTTP="$(setting HTTP_PORT)"
FCS="$(setting FCS_ORIGIN_PORT)"

java -cp "$CP" com.lanvadex.fcs.server.MediaServer "$FCS" &
FCS_PID=$!
trap 'kill $FCS_PID 2>/dev/null || true' EXIT

echo "Server: http://localhost:$HTTP/  (XML API: http://localhost:$HTTP/api/xml?action=common-info)"
CONSOLE="$(setting CONSOLE_PORT)"
echo "Console (from this machine only): http://localhost:${CONSOLE:-8510}/api/xml?action=check-account-status"
echo "First administrator: login admin@example.com, password Admin-Start-1"
java -Dapplication.home="$CORE/home" -Dconfig="$SERVER_VAR/custom.ini" \
    -Dlog4j2.configurationFile="$CORE/home/conf/log4j2.xml" \
    -cp "$CP" com.lanvadex.airspeed.main.Launcher
