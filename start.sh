#!/bin/bash
# Starts the app under Robolectric (its host here) with the songs of a music folder:
#   ./start.sh /path/to/music [screen.png]
# Writes a PNG of the launcher screen and prints the screen's visible texts.
set -e
cd "$(dirname "$0")"
MUSIC="$(cd "${1:?usage: ./start.sh MUSIC_FOLDER [screen.png]}" && pwd)"
PNG="$(realpath -m "${2:-target/screen.png}")"
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dredirect.out=false \
    -Dmusic.dir="$MUSIC" -Dscreen.png="$PNG"
