#!/usr/bin/env bash
# Links the app's resources with the unpacked AARs' resources (Debian's aapt) and writes
# R.java for the app, com.cybezo and each library package, and the resources apk Robolectric reads.
# Usage: deps/aapt.sh <generated-sources dir> <resources apk>
set -euo pipefail
cd "$(dirname "$0")/.."
gen=$1; apk=$2
args=(); pkgs=(com.cybezo)
for dir in target/aars/*/; do
  [ "$(basename "$dir")" = androidx.test.monitor ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$gen" && mkdir -p "$gen" "$(dirname "$apk")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets") \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
