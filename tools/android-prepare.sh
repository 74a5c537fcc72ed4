#!/usr/bin/env bash
# Turn the AARs that Maven copied into something javac/kotlinc/Robolectric can use:
#  1. unpack each AAR into <work>/aars/<name>/ and its classes.jar (+ libs/*.jar) into <classes>
#  2. aapt (v1, Debian): R.java for the app package and for every AAR package (same ids, as AGP
#     does), and a resource APK (resources.arsc + binary manifest + compiled XML) for Robolectric
# usage: android-prepare.sh <aar-files-dir> <work-dir> <classes-dir> <manifest> <app-res> <r-java-dir> [extra-packages]
#  extra-packages: colon-separated packages that get an R class from the app's own res/ too
set -euo pipefail
aarfiles=$1 work=$2 classes=$3 manifest=$4 appres=$5 rjava=$6 ownpkgs=${7:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$work/aars" "$work/aapt" "$rjava"
mkdir -p "$work/aars" "$work/aapt" "$rjava" "$classes"

args=(-S "$appres")
pkgs=()
for aar in "$aarfiles"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/aars/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
  for lib in "$dir"/libs/*.jar; do
    [ -f "$lib" ] && unzip -q -o "$lib" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AARs are built for aapt2; aapt (v1) only knows <item type="id" name="x"/>, not <id name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$dir/res")
  fi
  # An R class is needed for every library that has resource symbols (R.txt not empty).
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" ${ownpkgs//:/ } | sort -u | paste -sd: -)

# Debian's framework-res.apk is API 29: drop uses of newer android: attributes (e.g. android:lStar,
# API 31, in androidx.core's ColorStateListItem) that aapt could not resolve.
known=$work/aapt/framework-attrs.txt
aapt dump resources "$framework" 2>/dev/null | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$known"
for ((i = 2; i < ${#args[@]}; i += 2)); do
  { grep -rhoE '(name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=)' "${args[i+1]}" || true; } |
  sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u | comm -23 - "$known" |
  while read -r attr; do
    echo "android-prepare: ${args[i+1]}: dropping android:$attr (not in $framework)"
    find "${args[i+1]}" -name '*.xml' -exec sed -i -E \
      -e "/<attr name=\"android:$attr\"[[:space:]]*\/>/d" \
      -e "/<item name=\"android:$attr\">.*<\/item>/d" \
      -e "s/[[:space:]]android:$attr=\"[^\"]*\"//g" {} +
  done
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${args[@]}" \
  -I "$framework" \
  -J "$rjava" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$work/aapt" \
  -F "$work/aapt/resources.ap_"
echo "android-prepare: $(ls "$aarfiles"/*.aar | wc -l) AARs, $(( ${#args[@]} / 2 )) res dirs, R for app + ${#pkgs[@]} library packages"
