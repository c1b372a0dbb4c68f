#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aars (their classes into target/classes, Robolectric's test AARs for surefire), then runs Debian's aapt on the
# app's and the AARs' resources to make R (com.fkysr.gptw, com.torrora.android.sdk.res and the AARs' packages) and
# the resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$aars/test"
packages=com.torrora.android.sdk.res
res=(-S "$base/src/main/res")
for aar in "$aars"/*.aar; do
    dir=$aars/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [[ $(basename "$aar") == monitor-* || $(basename "$aar") == espresso-* ]]; then
            cp "$dir/classes.jar" "$aars/test/$(basename "$aar" .aar).jar"
            continue
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
        done
    fi
    if [[ $(basename "$aar") == monitor-* || $(basename "$aar") == espresso-* ]]; then continue; fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
