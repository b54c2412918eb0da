#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to $1/aar, puts their classes beside the library's
# own (the jar plugin packs only com/callenia/**), makes R for the
# library and every AAR package with Debian's aapt, and writes the resources apk
# and Robolectric's test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aapt"

if [ ! -f "$unpacked/.done" ] || [ -n "$(find "$target/aar" -newer "$unpacked/.done" -name '*.aar')" ]; then
  rm -rf "$unpacked"
  mkdir -p "$unpacked"
  for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/classes/module-info.class"
    if [ -d "$dir/res" ]; then
      # Forms that Debian's aapt (v1) rejects.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    fi
  done
  touch "$unpacked/.done"
fi

args=()
packages=()
for dir in "$unpacked"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
# Debian's aapt reads framework names up to API 29 only: it gets the manifest without the
# service type "health" (API 34); Robolectric reads the manifest itself.
sed 's/android:foregroundServiceType="health"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/aapt/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${args[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.callenia.pointcu
PROPS
mkdir -p "$target/assets"
