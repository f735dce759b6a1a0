#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run by maven-antrun in generate-sources:
# the AARs (copied to target/aar-files) are unpacked to target/aars and give their classes to target/classes, and Debian's aapt
# compiles the app's and the AARs' res/ into R.java (one per package that reads its own R)
# and a resource apk, which Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

for file in "$T"/aar-files/*.aar; do
    dir="$T/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
        # androidx appcompat and core define the same attributes in newer formats: their res
        # serve the support library's R too
        case "$aar" in *appcompat-v7-*|*support-compat-*) continue;; esac
        res_args+=(-S "$aar"res)
    fi
done
# cn.aigestudio.datepicker: the almanac code in this tree reads its own R
packages+=(cn.aigestudio.datepicker)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zendera.overseascompass
EOF
