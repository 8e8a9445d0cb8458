#!/bin/bash
# Starts the game in MicroEmulator on its JAD, as a phone would run it.
#   bash stubs/play.sh         the ad and game server stand-ins, then a phone
#   bash stubs/play.sh phone   one more phone (the stand-ins already run)
cd "$(dirname "$0")/.."
[ -f target/Billiards.jad ] || mvn -q -DskipTests package || exit 1
if [ "$1" != "phone" ]; then
    java stubs/server/AdServer.java 8765 stubs/ads &
    java stubs/server/GameServer.java 5004 &
    trap 'kill $(jobs -p) 2>/dev/null' EXIT
    sleep 3
fi
java -cp target/microemulator.jar:target/Billiards-wma.jar org.microemu.app.Main \
    --resizableDevice 640 360 target/Billiards.jad
