#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars and target/test-aars: their classes go into
# target/classes and target/test-classes, their res to aapt. Builds R.java for the app and each
# library into target/generated-sources/r, the resource package target/resources.ap_, and the
# test_config.properties that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$(realpath -m "${2:-$PWD/target}")
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" src/main/assets
unpack() { # aar-dir classes-dir
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$a"); fi
    [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$d/classes.jar")
  done
  return 0
}
unpack "$T/aars" "$T/classes"
mkdir -p "$T/test-aar-classes"
unpack "$T/test-aars" "$T/test-aar-classes"
libs=() pkgs=()
for d in "$T"/aars/*/; do
  [ -d "$d/res" ] && libs+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$FW" -A src/main/assets -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=cn.velmeria.health
PROPS
