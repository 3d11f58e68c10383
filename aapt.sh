#!/bin/bash
# Makes R and the resource APK with Debian's aapt, unpacks the support AARs' classes onto the
# class path and tells Robolectric where the manifest, resources and assets are.
# Called by the build (pom.xml) with the build folder as its argument.
set -e
T=${1:-target}; FW=/usr/share/android-framework-res/framework-res.apk
RES=(); PKGS=()
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES+=(-S $d/res)
  [ -s $d/R.txt ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I $FW --extra-packages $(IFS=:; echo "${PKGS[*]}") -J $T/generated-sources/r -F $T/resources.ap_
case $T in /*) B=$T ;; *) B=$PWD/$T ;; esac
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.veltefen.maker
P
