#!/bin/sh
# Android build step for Maven: unpacks the AARs' classes, generates R with Debian's aapt and
# writes Robolectric's binary-resource configuration. Argument: the build directory (target).
set -e
mkdir -p "$1"; T=$(cd "$1" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-unpacked"

RES_ARGS=""
PACKAGES="com.cyvelin.api"
unpack() { # $1 aar, $2 classes dir
  name=$(basename "$1" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$1")
  fi
  [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -q -o "$dir/classes.jar")
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && unzip -q -o "$jar")
  done
  return 0
}

for aar in "$T"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS="$RES_ARGS -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$T/test-classes"
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$PACKAGES"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.aicotech.aicoupdate
EOF
