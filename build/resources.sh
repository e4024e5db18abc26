#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar, puts its classes.jar into target/classes (so javac and the tests see it)
# and links the app's resources with every AAR's by Debian's aapt, making R for each package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# The app is installed under BuildConfig's application id; R stays in the manifest's package.
id=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/top/ixvoza/machinedesign/BuildConfig.java)
mkdir -p $t/manifest
sed "s/package=\"top.ixvoza.machinedesign\"/package=\"$id\"/" src/main/AndroidManifest.xml > $t/manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/manifest/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --custom-package top.ixvoza.machinedesign \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
