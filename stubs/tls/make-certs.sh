#!/bin/sh
# Stand-in certificates for the insurer's API replacement: a local CA and a server certificate for the
# app's hosts, made with keytool into DIR (default target/tls). Kept when present; -f as 2nd argument remakes them.
set -e
D=${1:-target/tls}
mkdir -p "$D"; cd "$D"
[ "$2" != "-f" ] && [ -f server.p12 ] && [ -f truststore.p12 ] && exit 0
rm -f ca.p12 ca.pem server.p12 server.pem truststore.p12
P=changeit
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -dname "CN=Local Test CA" -ext bc:c \
  -validity 3650 -keystore ca.p12 -storetype PKCS12 -storepass $P
keytool -exportcert -alias ca -keystore ca.p12 -storepass $P -rfc -file ca.pem
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname "CN=www.insurer.example" \
  -validity 825 -keystore server.p12 -storetype PKCS12 -storepass $P
keytool -certreq -alias server -keystore server.p12 -storepass $P \
 | keytool -gencert -alias ca -keystore ca.p12 -storepass $P -validity 825 -rfc \
     -ext SAN=dns:www.insurer.example,dns:www.app.example,dns:www.insurance-app.example \
     -ext EKU=serverAuth -ext KU=digitalSignature,keyEncipherment > server.pem
keytool -importcert -alias ca -file ca.pem -keystore server.p12 -storepass $P -noprompt
keytool -importcert -alias server -file server.pem -keystore server.p12 -storepass $P
keytool -importcert -alias localca -file ca.pem -keystore truststore.p12 -storetype PKCS12 -storepass $P -noprompt
