#!/usr/bin/env bash
# Starts the app in Robolectric (its host here) from its launcher activity, with the stand-in server.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/jni -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=stubs/standin.p12 -Djavax.net.ssl.trustStorePassword=standin \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore standin.AppHost
