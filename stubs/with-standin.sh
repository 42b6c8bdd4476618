#!/usr/bin/env bash
# Runs the given command with the TSA/CRL stand-in (stubs/TsaCrlStandIn.java) listening on
# 127.0.0.1:9235 and the sample root CA trusted in the JDK's cacerts; stops the stand-in after.
set -eu
cd "$(dirname "$0")/.."
keytool -list -cacerts -storepass changeit -alias garribex-root >/dev/null 2>&1 ||
	keytool -importcert -cacerts -storepass changeit -noprompt -alias garribex-root -file certificate/root_garribex.cer
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "$(cat target/classpath.txt)" stubs/TsaCrlStandIn.java & standin=$!
trap 'kill $standin' EXIT
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/9235) 2>/dev/null && break; sleep 0.2; done
"$@"
