#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, makes R and the resource APK with Debian's aapt,
# and tells Robolectric where they are. Run by Maven in generate-sources (pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target a=$t/aar
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for f in "$a"/all/*.aar; do
  n=$(basename "$f" .aar) d=$a/x/$n
  into=$t/classes
  [ -e "$a/main/$n.aar" ] || into=$t/aar-test-classes
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$into"; done
  fi
  [ -e "$a/main/$n.aar" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belraren.android.mobileappBWC
P
