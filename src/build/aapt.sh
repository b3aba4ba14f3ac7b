#!/bin/bash
# Usage: aapt.sh <basedir> <build dir>
# 1. unzips every AAR listed (in Maven resolution order) in <build>/aar-order.txt to <build>/aar/<name>/,
#    and its classes.jar + libs/*.jar into <build>/classes; the AARs in <build>/aar-test.txt go to <build>/test-classes
# 2. compiles src/main/res with the res/ of every AAR by Debian's aapt: R.java for the app and each library package,
#    and <build>/resources.ap_, the resource package that Robolectric reads
set -euo pipefail
BASE="$1"; BUILD="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$BASE/src/main/AndroidManifest.xml"
GEN="$BUILD/generated-sources/aapt"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

unpack() { # <list file> <classes dir>
  local list="$1" classes="$2" aar name d
  mkdir -p "$classes"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do  # build-classpath's file has no final newline
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar); d="$BUILD/aar/$name"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || true
    done
    echo "$d"
  done
}
mapfile -t DIRS < <(unpack "$BUILD/aar-order.txt" "$BUILD/classes")
unpack "$BUILD/aar-test.txt" "$BUILD/test-classes" > /dev/null

rm -rf "$GEN"; mkdir -p "$GEN"
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "${DIRS[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$BUILD/resources.ap_"
