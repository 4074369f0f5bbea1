#!/bin/bash
# Build step (generate-sources): unpacks each AAR that Maven copied, puts its classes.jar on the
# class path (target/classes; androidx.test:monitor into target/test-classes) and runs Debian's
# aapt over the app's res and every AAR's res. That makes every R class and the resource APK
# that Robolectric reads (named in com/android/tools/test_config.properties).
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
RES=()
PKGS="com.utility"
for a in "$T"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar/$n"
    if [ ! -f "$d/.unpacked" ]; then
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        dest="$T/classes"
        case "$n" in *.monitor-*|*.espresso-*) dest="$T/test-classes";; esac
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            # unzip exits 11 for a jar that holds only META-INF
            [ -f "$j" ] && { unzip -q -o "$j" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; }
        done
        touch "$d/.unpacked"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PKGS" \
    -F "$T/resources.ap_"
cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=galrovan.team.music.player
PROPS
