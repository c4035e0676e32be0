#!/usr/bin/env bash
# The start command: builds, then runs the app under Robolectric with the backend stand-in; reads
# typed commands on standard input (see src/test/java/host/StartApp.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore host.StartApp
