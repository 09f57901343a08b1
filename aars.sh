#!/usr/bin/env bash
# Unpacks every AAR that copy-aars copied, puts its classes into target/classes (Maven puts no AAR
# on a class path), and makes com.prilato.xiangxue.R, each library's R and the resource apk that
# Robolectric reads, from src/main/res and each AAR's res/.
set -e
aars=$1 out=$2
args=() pkgs=()
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$f")
  case $d in */monitor-*) ;; *) (cd "$out/classes" && jar xf "$d/classes.jar") ;; esac
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --custom-package com.prilato.xiangxue \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# aapt writes a Manifest.java for the declared permission; the project holds its own.
rm -f "$out/generated-sources/r/com/prilato/xiangxue/Manifest.java"
