#!/usr/bin/env bash
# Android part of the Maven build (called by the pom in generate-sources):
# unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars (their classes go
# to target/classes, their res/ to aapt), runs Debian's aapt to make the R classes and
# target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/android-test-config/com/android/tools"
res_args=()
pkgs=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$t/classes"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
assets=$root/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"
cat > "$t/android-test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$assets
android_custom_package=com.tormevo.applock.pro
PROPS
