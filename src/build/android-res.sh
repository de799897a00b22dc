#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has put the AARs in target/aar/main (compile/runtime scope) and target/aar/all (incl. test scope).
#  1. unpack each AAR; its classes.jar (and libs/*.jar) go into target/classes (main) or
#     target/test-classes (test-only AARs such as androidx.test:monitor)
#  2. aapt (v1) compiles app + library resources into target/resources.ap_ and writes R.java
#     for the app package and every library package that has an R.txt (--extra-packages)
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?target dir}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

EXPLODED=$TARGET/aar/exploded; GEN=$TARGET/generated-sources/r
rm -rf "$EXPLODED" "$GEN"; mkdir -p "$EXPLODED" "$GEN" "$TARGET/classes" "$TARGET/test-classes"
res_args=(); pkgs=()
for aar in "$TARGET"/aar/all/*.aar; do
  name=$(basename "$aar" .aar); dir=$EXPLODED/$name
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  if [ -f "$TARGET/aar/main/$name.aar" ]; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  # only runtime-scope AARs contribute resources to the app
  [ "$dest" = "$TARGET/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ " ${pkgs[*]} " == *" $pkg "* ]] || pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
ASSETS=; [ -d "$BASEDIR/src/main/assets" ] && ASSETS=$BASEDIR/src/main/assets
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" ${ASSETS:+-A "$ASSETS"} \
  --extra-packages "$extra" \
  -J "$GEN" -F "$TARGET/resources.ap_"
