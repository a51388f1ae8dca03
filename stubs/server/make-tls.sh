#!/bin/bash
# Makes, once, what lets the client reach the game-server stand-in through settings alone:
#  OUT/server.p12      the stand-in's self-signed key pair (keytool; never committed)
#  OUT/truststore.p12  a trust store holding its certificate (-Djavax.net.ssl.trustStore)
#  OUT/hosts           every host of ServerDorneZo mapped to ADDRESS, a loopback address where the
#                      stand-in listens (127.0.0.1 unless given) (-Djdk.net.hosts.file), and the
#                      Graph host of the Facebook stand-in (gameserver.FacebookGraph)
set -eu
B=$(cd "$(dirname "$0")/../.." && pwd); OUT=${1:-$B/target/tls}; ADDRESS=${2:-127.0.0.1}; P=changeit
mkdir -p "$OUT"
hosts="$(grep -oE '^\s*[A-Z0-9]+\("[^"]+"' "$B/src/main/java/com/dornezo/enums/ServerDorneZo.java" | sed -E 's/.*"([^"]+)"/\1/' | sort -u) graph.facebook.com"
{ printf "$ADDRESS %s\n" $hosts; echo "127.0.0.1 localhost"; } > "$OUT/hosts"
san=$(printf 'dns:%s,' $hosts | sed 's/,$//')
if [ ! -f "$OUT/server.p12" ] || [ "$(cat "$OUT/san" 2>/dev/null)" != "$san" ]; then
  rm -f "$OUT/server.p12"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=gameserver \
    -ext "SAN=$san" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass $P -keypass $P
  echo "$san" > "$OUT/san"
  rm -f "$OUT/truststore.p12"
fi
if [ ! -f "$OUT/truststore.p12" ]; then
  keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass $P -file "$OUT/server.crt"
  keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" \
    -storetype PKCS12 -storepass $P
fi
