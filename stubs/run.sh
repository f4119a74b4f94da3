#!/usr/bin/env bash
# Stand-in host: starts the mod in the stand-in client, reading its input lines from standard input.
# Build first with the README's build command. XENHOST_GAMEDIR names the game directory (default run/);
# XENHOST_WEB names a folder for the web stand-in to serve in place of the remote services;
# XENHOST_JAVA_OPTS passes more JVM options, such as -D system properties.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=$(echo /usr/lib/jvm/temurin-25-jdk-*)
CP="target/classes:$(cat target/classpath.txt)"
WEB_OPTS=""
if [ -n "${XENHOST_WEB:-}" ]; then
    coproc WEB { exec "$JAVA_HOME/bin/java" -cp "$CP" xenhost.WebServer "$XENHOST_WEB"; }
    trap 'kill "$WEB_PID" 2>/dev/null || true' EXIT
    read -r WEB_OPTS <&"${WEB[0]}"
fi
"$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -Dorg.lwjgl.glfw.libname="$PWD/target/native/libglfw.so" \
    $WEB_OPTS ${XENHOST_JAVA_OPTS:-} -Dxenhost.gamedir="${XENHOST_GAMEDIR:-run}" -cp "$CP" xenhost.Launcher
