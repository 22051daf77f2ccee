#!/usr/bin/env bash
# Builds the app's JNI libraries (src/main/jni) for this machine into target/jni, with the JDK's jni.h given as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/jni
flags=(-shared -fPIC -O2 -Wall -I"$1/include" -I"$1/include/linux")
gcc "${flags[@]}" -o target/jni/libG726AudioCodec.so src/main/jni/G726AudioCodec.c -lspandsp
gcc "${flags[@]}" -o target/jni/libfaadAudio.so src/main/jni/faadAudio.c -lfaad
