#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar, target/test-aar) and links their resources with
# the app's by aapt, which writes R for the app and for each AAR's package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/nosrc" "$t/generated-sources/r" src/main/assets
unpack() { # $1 = aar, $2 = where its folder goes; prints the folder
  local d="$2/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  fi
  echo "$d"
}
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=$(unpack "$aar" "$t/aar-x")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$t"/test-aar/*.aar; do
  d=$(unpack "$aar" "$t/test-aar")
  mkdir -p "$t/test-aar/classes" && unzip -qo "$d/classes.jar" -d "$t/test-aar/classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets -J "$t/generated-sources/r" -F "$t/mft.ap_" --extra-packages "$extra"
