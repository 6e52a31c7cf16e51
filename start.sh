#!/usr/bin/env bash
# Starts the app as a launcher does, under Robolectric (its host here), against the stand-in server:
# Launch starts the server when none answers on the port, starts the launcher entry, prints the screen's
# views and saves its picture to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dstub.port="${STUB_PORT:-8765}" \
  -Dlaunch.png="$PWD/target/screen.png"
