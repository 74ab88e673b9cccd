#!/bin/sh
# Starts the example host: ./start.sh [GAME_DIR [NAME]] (defaults: run and Steve).
# It builds what is missing or changed, then reads lines from standard input until "stop".
set -e
root=$(cd "$(dirname "$0")" && pwd)
classpath="$root/simplygohome/target/classpath.txt"
if [ ! -f "$classpath" ] || [ -n "$(find "$root/pom.xml" "$root/stubs" "$root/simplygohome/pom.xml" "$root/simplygohome/src/main" -newer "$classpath" -type f | head -n 1)" ]; then
    mvn -q -B -Dstyle.color=never -f "$root/pom.xml" -DskipTests package dependency:build-classpath \
        -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt >&2
fi
exec java -cp "$root/simplygohome/target/classes:$(cat "$classpath")" examplehost.ExampleHost "$@"
