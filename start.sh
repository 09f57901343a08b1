#!/usr/bin/env bash
# Starts the server stand-in on port 8360 (where one listens already, the new one can't bind and
# exits, and the app uses the one there) and the app under Robolectric: the manifest's
# application class and its launcher activity.
set -e
cd "$(dirname "$0")"
python3 stubs/server/server.py 8360 &
trap 'kill $! 2>/dev/null' EXIT
mvn -B -q test -Dtest=LaunchTest#appStartsThroughTheManifestAndShowsFourTabs -Dsurefire.failIfNoSpecifiedTests=false
