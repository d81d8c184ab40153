#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R and the resource apk with aapt.
set -euo pipefail
t=target
for f in $t/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p $t/aar/$n; unzip -q -o "$f" -d $t/aar/$n
  [ -f $t/aar/$n/classes.jar ] && unzip -q -o $t/aar/$n/classes.jar -d $t/classes -x 'META-INF/*'
done
res=(); pkgs=()
for d in $t/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # androidx core 1.0.0 holds support-compat 28's resources under the same names: only its R package is made
    [[ $d == */androidx.core.core/ ]] || res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p $t/generated-sources/r $t/generated-resources/com/android/tools
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
rm -f $t/generated-sources/r/com/calravo/mobiledatasuite/Manifest.java  # the app has its own Manifest.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calravo.mobiledatasuite\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/generated-resources/com/android/tools/test_config.properties
