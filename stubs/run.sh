#!/usr/bin/env bash
# Stand-in host: starts the mod in the stand-in client, reading its input lines from standard input.
# Build first with the README's build command. XENHOST_GAMEDIR names the game directory (default run/);
# XENHOST_JAVA_OPTS passes more JVM options, such as -D system properties.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=$(echo /usr/lib/jvm/temurin-25-jdk-*)
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -Dorg.lwjgl.glfw.libname="$PWD/target/native/libglfw.so" ${XENHOST_JAVA_OPTS:-} -Dxenhost.gamedir="${XENHOST_GAMEDIR:-run}" \
    -cp "target/classes:$(cat target/classpath.txt)" xenhost.Launcher
