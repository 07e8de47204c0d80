#!/usr/bin/env bash
# Unpacks the AARs Maven copied and puts their classes where javac and the tests see them,
# then makes R (the app's and each AAR's that has an R.txt) and resources.ap_ with Debian's aapt.
# Usage: aapt.sh <AARs> <test AARs> <classes dir> <test classes dir> <gen dir> <resources.ap_>
set -euo pipefail
aars=$1; test_aars=$2; classes=$3; test_classes=$4; gen=$5; out=$6
root=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # <dir of .aar files> <classes dir>
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$a"); fi
    if [ -f "$d/classes.jar" ] && [ ! -f "$d/.copied" ]; then
      (cd "$2" && jar xf "$d/classes.jar") && rm -rf "$2/META-INF" && touch "$d/.copied"
    fi
  done
}
unpack "$aars" "$classes"
unpack "$test_aars" "$test_classes"
mkdir -p "$gen"
res=(); pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.db.library)   # the embedded chart library's R (its attributes are in src/main/res)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res[@]}" -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -F "$out"
