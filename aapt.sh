#!/bin/sh
# Unpacks the support AARs (classes onto the class path, res/ into aapt) and makes R and the resource
# package from the app's manifest, res/ and assets/, then tells Robolectric where they are.
set -e
T=target
MAIN=src/main
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/generated-test-resources/com/android/tools
RES="-S $MAIN/res"
PKGS=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  [ -d "$d" ] || unzip -o -q -d "$d" "$a"
  case "$n" in
    *.monitor-*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -o -q -d "$out" "$d/classes.jar"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay ${PKGS:+--extra-packages ${PKGS#:}} \
  -J $T/generated-sources/r -M $MAIN/AndroidManifest.xml $RES $([ -d $MAIN/assets ] && echo "-A $MAIN/assets") \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/$MAIN/AndroidManifest.xml" \
  > $T/generated-test-resources/com/android/tools/test_config.properties
