#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, test-only ones into target/test-classes),
# collects their resources and runs aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
res_args=()
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  [ -f "$T/aar/main/$name.aar" ] || dest=$T/test-classes
  x=$T/aar/x/$name
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || true; done
  fi
  if [ "$dest" = $T/classes ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages com.garrinix.carbon:com.garrinix.carbonupdater:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.graphics.drawable:android.support.transition:com.sothree.slidinguppanel.library \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
