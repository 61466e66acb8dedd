#!/usr/bin/env bash
# Run by the build (generate-sources). 1) target/src-java: the sources of src/main/java as links, less
# the files the pom still leaves out (its property build.leftOut, paths below src/main/java).
# 2) Debian's aapt over src/main/res and the res/ of every AAR that android-libs unpacked (the
# com.android.support ones, which ARouter needs only for classes, left out: androidx defines the same
# attributes) makes R for the app, its module packages and each AAR package, and target/resources.ap_.
# Needs: apt-get install aapt android-framework-res unzip.
set -euo pipefail
t=target; src=$t/src-java
rm -rf $src; mkdir -p $src $t/generated-sources/r
cp -rs "$PWD/src/main/java/." $src/
for p in ${1:-}; do rm -rf "${src:?}/$p"; done
args=(); pkgs=(com.telnevia.basic com.telnevia.gimbal com.telnevia.android.camera com.telnevia.edit)
for d in android-libs/target/aar/*/; do
  n=$(basename "$d")
  if [ -d "$d/res" ] && [[ $n != com.android.support.* ]]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra" --non-constant-id
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telnevia.gimbalCamera
P
