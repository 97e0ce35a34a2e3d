#!/usr/bin/env bash
# Makes the stand-in server's key store and the app JVM's trust store, with every https host of
# stubs/data/hosts.txt as a subject alternative name.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; mkdir -p $T
hosts=stubs/data/hosts.txt
if [ -f $T/stub-trust.p12 ] && cmp -s $hosts $T/stub-hosts.txt; then exit 0; fi
rm -f $T/stub-server.p12 $T/stub-trust.p12 $T/stub.cer
san=$(grep -v '^\s*$' $hosts | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
  -ext "SAN=$san" -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -noprompt -alias stub -keystore $T/stub-server.p12 -storepass changeit -file $T/stub.cer
keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit
cp $hosts $T/stub-hosts.txt
