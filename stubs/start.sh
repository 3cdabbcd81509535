#!/usr/bin/env bash
# The start: the content server stand-in, then the app's launcher screen under Robolectric, whose
# picture StartApp writes to a file and names; then the server stops.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)"
java -cp "$cp" contentserver.ContentServer &
server=$!
trap 'kill $server' EXIT
java -Drobolectric.usePreinstrumentedJars=false -cp "$cp" org.junit.runner.JUnitCore com.wellefen.stretching.StartApp
