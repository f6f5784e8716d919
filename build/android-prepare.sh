#!/usr/bin/env bash
# Android side of the build, run by Maven (exec-maven-plugin, generate-sources):
#  1. unpack each AAR that maven-dependency-plugin copied to target/aar/{main,test}/:
#     main AARs: classes.jar (+ libs/*.jar) -> target/classes, res/ + manifest kept for aapt;
#     test AARs (androidx.test:monitor ...): classes.jar -> target/test-classes
#  2. Debian's aapt compiles src/main/res + every AAR's res/ against framework-res.apk:
#     R.java for the SDK and each AAR package -> target/generated-sources/r,
#     target/resources.ap_ (resources.arsc, binary XML, assets) for Robolectric.
# Usage: android-prepare.sh <project.basedir> <project.build.directory>
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "$0: needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$0: needs: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <dir holding *.aar> <where their classes go>
  local aar d j
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
unpack "$out/aar/main" "$out/classes"
unpack "$out/aar/test" "$out/test-classes"

gen=$out/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
args=(-S "$base/src/main/res")   # the first -S wins when a resource is defined twice
pkgs=()
for d in "$out"/aar/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" "${args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$gen" -F "$out/resources.ap_"
