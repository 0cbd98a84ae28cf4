#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt: R.java for the app and each AAR library,
# a resource apk for Robolectric (binary resource mode), and the AARs' classes on the class path.
# Called by Maven in generate-sources: tools/aapt.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; out=$2; fw=$3
aars=$out/aar
gen=$out/generated-sources/r
mkdir -p "$gen" "$out/classes" "$out/test-classes/com/android/tools"
res_args=(); pkgs=()
for f in "$aars"/*.aar; do
  name=$(basename "$f" .aar); d=$aars/$name
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    # aapt 1 reads ids only in their long form
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    touch "$d/.unpacked"
  fi
  if [ -f "$d/classes.jar" ]; then
    case $name in monitor*|espresso*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
    (cd "$dest" && unzip -qo "$d/classes.jar")
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.talvator.dgjqxc
PROPS
