#!/usr/bin/env bash
# Unpacks the support-library AARs and makes R and the resource package with aapt (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
gen=$out/generated-sources/r
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$gen"
mkdir -p "$out/aar" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.britelio.cramat_lib
n=0
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  n=$((n + 1)); dir=$out/aar/$n
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$fw" \
  -J "$gen" -F "$out/resources.ap_" --extra-packages "$packages"
rm -f "$gen"/com/britelio/*/Manifest.java
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.britelio.lmc_cramat
PROPS
