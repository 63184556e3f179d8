#!/usr/bin/env bash
# Prepares the Android parts Maven cannot do itself. Run by exec-maven-plugin in generate-sources.
#  1. explodes every AAR that maven-dependency-plugin copied to target/aars/{main,test}
#  2. puts each AAR's classes.jar (+ libs/*.jar) contents into target/classes (main) or target/test-classes (test)
#  3. runs aapt over the app's res + every main AAR's res: R.java for the app and each library package, and a resource APK
#  4. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$base/target
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
ex=$target/aars/exploded
gen=$target/generated-sources/r
rm -rf "$ex" "$gen"
mkdir -p "$ex" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
pkgs=()
for scope in main test; do
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$ex/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    if [ "$scope" = main ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
      [ -d "$d/res" ] && res_args+=(-S "$d/res")
    fi
  done
done
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/app-resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app-resources.apk
android_custom_package=ke.co.sublime.matrix.sims.toolkit
PROPS
