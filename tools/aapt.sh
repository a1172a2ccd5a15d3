#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (Maven puts no AAR on a class path): each classes.jar into
# target/classes (androidx.test:monitor's into target/test-classes), each res/ to Debian's aapt,
# which writes R for com.elneto.app and for each library package (target/generated-sources/r) and
# the resources file Robolectric reads (target/resources.ap_).
# Usage: aapt.sh <dir of the copied .aar files> <target dir>
set -euo pipefail
aars=$1 target=$2
top=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$top/src/main/res") pkgs=()
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    classes=$target/classes
    [ "$(basename "$d")" = monitor ] && classes=$target/test-classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
    # aapt v1 does not read <id name="x"/> in values files
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' \
      -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
