#!/usr/bin/env bash
# Unpacks the aars that Maven copied into <build>/aar, puts their classes into <build>/classes,
# and runs aapt once over the app's and the libraries' resources: it writes R for every package
# and the binary resources that Robolectric loads (<build>/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
build=${1:-target}
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$build"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || python3 -m zipfile -e "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" "$build/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
# Aars that only the tests use (androidx.test for Robolectric): their classes only.
for aar in "$build"/aar-test/*.aar; do
  [ -f "$build/aar/${aar##*/}" ] && continue
  python3 -m zipfile -e "$aar" "$build/test-aar"
  python3 -m zipfile -e "$build/test-aar/classes.jar" "$build/test-classes"
  rm -rf "$build/test-aar"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$build/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$build" && pwd)/resources.ap_
PROPS
