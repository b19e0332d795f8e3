#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): explodes the support library's AARs, puts their
# classes on the class paths and builds R and resources.ap_ with Debian's aapt.
# Usage: tools/android-res.sh TARGET_DIR FRAMEWORK_RES_APK R_EXTRA_PACKAGES
set -eu
t=$1; framework=$2; packages=$3
rm -rf "$t/aar-x"
for a in "$t"/aar/*/*.aar; do
  d="$t/aar-x/$(basename "$(dirname "$a")")/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
done
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
for scope in compile test; do
  out="$t/classes"; [ $scope = test ] && out="$t/test-classes"
  for j in "$t"/aar-x/$scope/*/classes.jar "$t"/aar-x/$scope/*/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -x 'META-INF/*' -d "$out" || [ $? = 11 ]   # 11: nothing but META-INF
  done
done
res=()
for d in "$t"/aar-x/compile/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$packages"
