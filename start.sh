#!/usr/bin/env bash
# Starts the app as a launcher does, under Robolectric (its host here), against the stand-in server:
# starts the server when it is not running, then runs Launch, which prints the screen's views and saves
# its picture to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${STUB_PORT:-8765}
mkdir -p target
if ! curl -s -o /dev/null "http://127.0.0.1:$port/config"; then
  nohup java -Dstub.port="$port" stubs/server/StubServer.java > target/stub-server.log 2>&1 &
  for i in $(seq 50); do curl -s -o /dev/null "http://127.0.0.1:$port/config" && break; sleep 0.2; done
fi
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="$port" \
  -Dlaunch.png="$PWD/target/screen.png"
