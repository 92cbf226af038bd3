#!/usr/bin/env bash
# Makes the backend stand-in's self-signed key for the app's https host names (<dir>/stub-key.p12)
# and a trust store holding its certificate (<dir>/stub-trust.p12) for the JVM that runs the app.
set -euo pipefail
dir=$1 pass=$2
[ -f "$dir/stub-trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$dir/stub-key.p12" -storepass "$pass" -dname CN=stub \
  -ext SAN=dns:api.example,dns:api.app.example,dns:api.courier.example,dns:api.delivery.example,dns:api.friendapp.example,dns:app.example,dns:app-server.example,dns:courier.example,dns:delivery.example,dns:freight.example,dns:orders.example,dns:server.example,dns:service.example,dns:shandi.example,dns:localhost
keytool -exportcert -alias stub -keystore "$dir/stub-key.p12" -storepass "$pass" -file "$dir/stub.cer"
keytool -importcert -noprompt -alias stub -file "$dir/stub.cer" -storetype PKCS12 \
  -keystore "$dir/stub-trust.p12" -storepass "$pass"
