#!/usr/bin/env bash
# Starts the example page in the applet host stand-in, with the evaluation servlet stand-in on
# localhost:8080 (log: target/evaluation.log) and, where there is no sound card, ALSA's null device.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
ls /dev/snd/pcm* >/dev/null 2>&1 || export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/stubs/alsa-null.conf"
java -cp "$CP" standin.EvaluationServlet target/evaluation.log &
trap 'kill $!' EXIT
java -cp "$CP" standin.AppletHost example/index.html
