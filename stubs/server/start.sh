#!/usr/bin/env bash
# Starts the stand-in for the app's PHP back end and FCM (server.py) as its own process.
# Idempotent, from any directory: makes run/ with a self-signed certificate for the app's host
# names, the trust store and the hosts file that the test JVM is pointed at (see pom.xml), then
# starts the server unless something already answers there. It listens on 127.0.0.1, or on the
# loopback address in GAMERZ_ADDR (so that two checkouts can each run their own).
set -e
cd "$(dirname "$0")"
mkdir -p run
ADDR=${GAMERZ_ADDR:-127.0.0.1}
export GAMERZ_ADDR=$ADDR
NAMES="api.example app.example events.example links.example fcm.googleapis.com"

if [ ! -f run/cert.pem ] || [ ! -f run/key.pem ]; then
    SAN=$(for n in $NAMES localhost; do printf 'DNS:%s,' "$n"; done)IP:127.0.0.1
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api.example" \
        -addext "subjectAltName=$SAN" -keyout run/key.pem -out run/cert.pem 2>/dev/null
    rm -f run/truststore.jks
fi
if [ ! -f run/truststore.jks ]; then
    keytool -importcert -noprompt -alias gamerz-stand-in -file run/cert.pem \
        -keystore run/truststore.jks -storetype JKS -storepass changeit >/dev/null 2>&1 \
        || { echo "keytool could not write run/truststore.jks" >&2; exit 1; }
fi
echo "$ADDR $NAMES" > run/hosts
echo "127.0.0.1 localhost" >> run/hosts

answers() {
    curl -sk --max-time 2 --resolve api.example:443:$ADDR -o /dev/null \
        https://api.example/php/game_list.php
}
if answers; then
    exit 0
fi
nohup python3 server.py >> run/server.log 2>&1 < /dev/null &
for _ in $(seq 50); do
    sleep 0.2
    if answers; then
        exit 0
    fi
done
echo "stand-in back end did not answer on $ADDR:443; see $(pwd)/run/server.log" >&2
exit 1
