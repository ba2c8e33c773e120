#!/usr/bin/env bash
# Unzips the AARs that Maven copied into target/aars: their classes (classes.jar and libs/*.jar)
# go into target/classes, and Debian's aapt links their resources with the app's into
# target/resources.ap_ and writes an R class for each library package into
# target/generated-sources/r. com.ixralio.R and the recyclerview and cardview R classes are
# committed and are not written.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/classes gen=target/generated-sources/r
mkdir -p "$out" "$gen" target/aar
res=() pkgs=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know aapt2's <id name="x"/>.
    find "$dir/res" -name 'values*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case $pkg in com.ixralio|androidx.recyclerview|androidx.cardview) continue ;; esac
  if [ -s "$dir/R.txt" ]; then pkgs+=("$pkg"); fi
done
mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u)
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F target/resources.ap_ --custom-package "${pkgs[0]}" --extra-packages "$extra"
