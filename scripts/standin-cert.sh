#!/usr/bin/env bash
# Makes the settings that point the Algolia and Branch clients at the stand-in servers of
# stubs/standin (run at build time from the repository root by scripts/android-build.sh):
#   target/standin/hosts          the JVM's hosts file (-Djdk.net.hosts.file): every host name the
#                                 clients and the JVM look up, mapped to 127.0.0.1. The JVM then
#                                 resolves nothing else, and names are case-sensitive, so the list
#                                 is complete: the Algolia hosts made from the app id that
#                                 utils/Constants.java returns, Branch's hosts, localhost and this
#                                 machine's host name.
#   target/standin/server.p12     the servers' key store (PKCS12, password "standin", alias
#                                 standin): a self-signed certificate whose SAN names every host.
#   target/standin/truststore.p12 the trust store holding that certificate
#                                 (-Djavax.net.ssl.trustStore, password "standin", type PKCS12).
# They are made again only when the host list changes.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/standin
CONSTANTS=src/main/java/zenrilix/app/com/zenrilix/utils/Constants.java
PASS=standin

# The Algolia app id: the string literal getAlgoliaAppId() returns, directly or through a
# constant of Constants.java.
[ -f "$CONSTANTS" ] || { echo "standin-cert: $CONSTANTS is missing" >&2; exit 1; }
body=$(sed -n '/getAlgoliaAppId *(/,/}/p' "$CONSTANTS" | tr '\n' ' ')
app_id=$(printf '%s' "$body" | sed -n 's/.*return *"\([^"]*\)".*/\1/p')
if [ -z "$app_id" ]; then
  name=$(printf '%s' "$body" | sed -n 's/.*return *\([A-Za-z_][A-Za-z0-9_]*\) *;.*/\1/p')
  [ -n "$name" ] && app_id=$(sed -n "s/.*[^A-Za-z0-9_]$name *= *\"\([^\"]*\)\".*/\1/p" "$CONSTANTS" | head -n 1)
fi
[ -n "$app_id" ] || { echo "standin-cert: no Algolia app id found in $CONSTANTS" >&2; exit 1; }

hosts=(
  "$app_id-dsn.algolia.net" "$app_id.algolia.net"
  "$app_id-1.algolianet.com" "$app_id-2.algolianet.com" "$app_id-3.algolianet.com"
  api.branch.io cdn.branch.io
  localhost
)
machine=$(uname -n)
if [ -n "$machine" ] && [ "$machine" != localhost ]; then
  hosts+=("$machine")
fi

hosts_text=$(printf '127.0.0.1 %s\n' "${hosts[@]}")
if [ -f "$OUT/hosts" ] && [ -f "$OUT/server.p12" ] && [ -f "$OUT/truststore.p12" ] \
    && [ "$(cat "$OUT/hosts")" = "$hosts_text" ]; then
  exit 0
fi

KEYTOOL=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && KEYTOOL=$JAVA_HOME/bin/keytool
run_keytool() { # quiet unless it fails
  local log
  log=$("$KEYTOOL" "$@" 2>&1) || { echo "$log" >&2; return 1; }
}
san="ip:127.0.0.1"
for host in "${hosts[@]}"; do
  # a SAN dns name holds letters, digits, dots and hyphens only
  if [[ $host =~ ^[A-Za-z0-9.-]+$ ]]; then
    san+=",dns:$host"
  fi
done

rm -rf "$OUT"
mkdir -p "$OUT"
run_keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-in services" -ext "SAN=$san" -ext "EKU=serverAuth" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS"
run_keytool -exportcert -rfc -alias standin -keystore "$OUT/server.p12" -storetype PKCS12 \
  -storepass "$PASS" -file "$OUT/standin.crt"
run_keytool -importcert -noprompt -alias standin -file "$OUT/standin.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS"
printf '%s\n' "$hosts_text" > "$OUT/hosts"
