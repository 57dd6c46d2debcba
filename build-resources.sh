#!/usr/bin/env bash
# Run by the build in target/: puts each AAR's classes beside the main or test classes, makes R and
# the resource apk with aapt, and tells Robolectric where they are (test_config.properties).
set -e
for scope in main test; do
  out=classes; [ $scope = test ] && out=test-classes
  mkdir -p $out
  for aar in aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}; rm -rf $dir; unzip -qo $aar -d $dir
    [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d $out
  done
done
res=; packages=
for dir in aar/main/*/; do
  if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${packages#:} -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$(realpath resources.ap_)" \
  babu.kmcdeathandbirthregistrationcertificate > test-classes/com/android/tools/test_config.properties
