#!/usr/bin/env bash
# Makes the backend stand-in's TLS certificate (server.p12) and the trust store the app's JVM uses (trust.p12) in $1.
set -e
d="$1"; [ -f "$d/trust.p12" ] && exit 0
mkdir -p "$d"
san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/hosts")
keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -dname CN=api.example -ext "SAN=$san" -validity 3650 \
  -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -alias api -keystore "$d/server.p12" -storepass changeit -file "$d/api.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias api -file "$d/api.crt" -keystore "$d/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
