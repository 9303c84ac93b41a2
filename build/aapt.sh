#!/usr/bin/env bash
# Compiles src/main/res with the resources of the AAR libraries: R classes, a resource apk for
# Robolectric, and the libraries' classes on the class path.
set -euo pipefail
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for a in $t/aar/main/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ]; then  # aapt reads ids only in their <item type="id"> form
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  unzip -qo "$d/classes.jar" -d $t/classes
done
for a in $t/aar/test/*.aar; do
  unzip -p "$a" classes.jar > $t/aar/test.jar && unzip -qo $t/aar/test.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "com.obbedex.services:com.evvanor.common:${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$t/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
P
