#!/usr/bin/env bash
# Fetches and unpacks the Android libraries (AARs), then builds and runs every test.
# Usage: ./build.sh [maven goals...]   (default: test)
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -f deps/pom.xml package
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
done
mvn -B "${@:-test}"
