#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class path and makes R and the resources package with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=com.cyveza.stackimageview
for f in $t/aars/*.aar; do
  aar=${f%.aar}
  [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
  [ -f "$aar/classes.jar" ] && (cd $t/classes && unzip -qo "../../$aar/classes.jar")
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && (cd $t/classes && unzip -qo "../../$lib"); done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -d "$aar/res" ] && [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f --auto-add-overlay -m -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=im.vtt.gamerz
PROPS
