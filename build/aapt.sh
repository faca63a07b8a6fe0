#!/bin/bash
# Links the app's res/ and the libraries' res/ with Debian's aapt into R classes (the app's package
# and each library's) and a resource apk, and writes Robolectric's test_config.properties.
# Library folders for API levels above the framework's (29) and the attributes they need are
# left out, as this aapt can't link them.
set -e
shopt -s nullglob
root=$1; aarres=$2; out=$3; fw=$4
libres=$out/libres; rdir=$out/generated-sources/r
rm -rf "$libres" "$rdir"; mkdir -p "$libres" "$rdir"
args=(-S "$root/src/main/res")
pkgs=()
for d in "$aarres"/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  mkdir -p "$libres/$n"
  for f in "$d"/res/*; do
    q=$(basename "$f")
    v=$(echo "$q" | grep -o -- '-v[0-9]\+' | tr -dc 0-9)
    if [ -n "$v" ] && [ "$v" -gt 29 ]; then continue; fi
    cp -r "$f" "$libres/$n/"
  done
  args+=(-S "$libres/$n")
  pkgs+=("$pkg")
done
python3 "$root/build/strip-new-attrs.py" "$libres"
python3 "$root/build/pin-ids.py" "$root/src/main/java/com/jallalio/unleashed/R.java" "$out/pins" "${args[@]/#-S/}"
args=(-S "$out/pins" "${args[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I "$fw" -J "$rdir" -F "$out/resources.ap_" --extra-packages "$extra"
python3 "$root/build/alias-dropped-attrs.py" "$libres/dropped-attrs.txt" "$rdir"
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.jallalio.unleashed
PROPS
