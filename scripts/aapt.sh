#!/bin/bash
# Build step run by Maven in generate-sources: unpacks the AAR dependencies (classes into the class
# folders, resources for aapt), makes R for the app, the library and each AAR package with Debian's
# aapt, and writes the resource APK and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

RES=()
PACKAGES=idu.com.ad.admanager
for scope in compile test; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/aar/$scope"/*.aar; do
        [ "$scope" = test ] && [ -f "$T/aar/compile/$(basename "$aar")" ] && continue
        dir=$T/aar-x/$scope/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" = compile ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES+=("$dir/res")
            PACKAGES+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        fi
    done
done

# design before appcompat before the rest: earlier folders win in aapt
ORDERED=()
for pattern in design appcompat ''; do
    for r in "${RES[@]}"; do
        case " ${ORDERED[*]-} " in *" $r "*) continue ;; esac
        [[ "$r" == *"$pattern"* ]] && ORDERED+=("$r")
    done
done
ARGS=()
for r in "${ORDERED[@]}"; do ARGS+=(-S "$r"); done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ARGS[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=idu.com.mmsf.mmimusicstreamingfree
PROPS
