#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): puts the unpacked AARs' classes on the class path (test-libs for the tests),
# makes R for the app and every library package with Debian's aapt, the compiled resources for Robolectric,
# and Robolectric's test_config.properties. Args: the build directory, framework-res.apk.
set -euo pipefail
build=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$build/aars
for aar in $(find "$build/aar-files" -name '*.aar'); do
  dir=$aars/${aar#$build/aar-files/}
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done
mkdir -p "$build/classes" "$build/test-libs" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res_args=(); packages=()
for dir in $(find "$aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
  if [[ $dir == */androidx/test/* ]]; then dest=$build/test-libs; else dest=$build/classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  [[ $dir == */androidx/test/* ]] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 refuses a format on redefined framework attrs (constraintlayout 2.0.1)
    find "$dir/res" -name '*.xml' -exec sed -i -E 's/(<attr [^>]*)format="[^"]*"([^>]*name="android:)/\1\2/g; s/(<attr [^>]*name="android:[^"]*")([^>]*) format="[^"]*"/\1\2/g' {} +
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$build/generated-sources/r" -F "$build/app.ap_" --extra-packages "$extra"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/app.ap_
android_custom_package=com.ranjeets.edgeanime
PROPS
