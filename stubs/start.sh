#!/bin/sh
# Starts the stand-in Paper server in the current folder with the plugin jar, the player at the console.
# Builds the jars first when they are missing; stubs/bin stands in for the Windows programs.
stubs=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$stubs")
[ -f "$root/target/ImageToWorld-1.0.0.jar" ] || mvn -q -B -f "$root/pom.xml" package -DskipTests || exit 1
PATH="$stubs/bin:$PATH" exec java -cp "$root/target/ImageToWorld-1.0.0-server.jar:$root/target/lib/*" \
    dev.ralvavik.imagetoworld.standin.StandInServer "$root/target/ImageToWorld-1.0.0.jar"
