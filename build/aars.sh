#!/usr/bin/env bash
# Run by Maven (antrun) from the project's root: build/aars.sh AAR_DIR R_DIR
# Unpacks each AAR's classes onto the class path (androidx.test's onto the tests' only), then has Debian's
# aapt make com.wellaren.R, every library's R and target/resources.ap_, which Robolectric reads.
set -euo pipefail
root=$PWD aars=$1 rdir=$2 target=$PWD/target
rm -rf "$aars/x"; mkdir -p "$aars/x" "$target/classes" "$target/test-classes/com/android/tools" "$rdir"
res=(-S "$root/src/main/res") pkgs=()
for a in "$aars"/*.aar; do
  name=$(basename "$a" .aar) d=$aars/x/$name out=$target/classes
  [[ $name == androidx.test* ]] && out=$target/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
