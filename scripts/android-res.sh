#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# written the ordered lists of AAR files (target/aars/main.list, target/aars/test.list).
#
#  1. unpacks every AAR into target/aars/<groupId>.<artifactId>/
#  2. extracts classes.jar (+ libs/*.jar) of main AARs into target/classes   (compile + test class path)
#     and of test-only AARs (androidx.test:monitor, ...) into target/test-classes (test class path)
#  3. runs aapt once over the app's res/ and every main AAR's res/:
#       - R.java for the app package and for every AAR package (--extra-packages), same ids
#         -> target/generated-sources/r (added as a source root by build-helper-maven-plugin)
#       - the resource APK Robolectric loads (binary resources mode)
#         -> target/android/resources.ap_ (named by test_config.properties)
#
# Usage: android-res.sh <basedir> <build-dir> <local-repo> <java-home> [aapt] [framework-res.apk]
set -euo pipefail

BASE=$1
OUT=$2
REPO=${3%/}
JAVA_HOME_DIR=$4
AAPT=${5:-aapt}
FRAMEWORK=${6:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
AARS=$OUT/aars
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-res.sh: '$AAPT' not found; run: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK not found; run: apt-get install android-framework-res" >&2; exit 1; }

# unzip if present, else the JDK's jar tool (always there when Maven runs)
extract() { # zip-file dest-dir
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$zip" -d "$dest"
  else
    (cd "$dest" && "$JAVA_HOME_DIR/bin/jar" xf "$zip")
  fi
}

# <local-repo>/g/r/p/artifact/version/artifact-version.aar -> g.r.p.artifact
aar_dir() {
  local rel=${1#"$REPO"/}
  rel=$(dirname "$(dirname "${rel#/}")")
  echo "$AARS/${rel//\//.}"
}

manifest_package() {
  sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1
}

RES_ARGS=()
[ -d "$RES" ] && RES_ARGS=(-S "$RES")
PACKAGES=()
APP_PACKAGE=$(manifest_package "$MANIFEST")

unpack_list() { # list-file classes-dir merge-res(yes/no)
  local list=$1 classes=$2 merge=$3 aar dir pkg jar
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  while IFS= read -r aar || [ -n "$aar" ]; do   # the list has no final newline
    [ -n "$aar" ] || continue
    dir=$(aar_dir "$aar")
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      extract "$aar" "$dir"
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then extract "$jar" "$classes"; fi
    done
    if [ "$merge" = yes ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
      fi
      # an R class only for libraries that have resource symbols (own or inherited: non-empty R.txt)
      pkg=$(manifest_package "$dir/AndroidManifest.xml")
      if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$pkg")
      fi
    fi
  done < <(tr ':' '\n' < "$list")
}

unpack_list "$AARS/main.list" "$OUT/classes" yes
unpack_list "$AARS/test.list" "$OUT/test-classes" no
# the image picker stand-in in stubs/ reads its resources through its own R
PACKAGES+=(com.lzy.imagepicker)

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)

# aapt writes R.java into a scratch folder; only changed files are copied to $GEN, so an
# unchanged R.java keeps its time stamp and maven-compiler-plugin doesn't recompile everything.
GEN_TMP=$OUT/aapt-r
rm -rf "$GEN_TMP"
mkdir -p "$GEN" "$GEN_TMP" "$(dirname "$APK")"
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

CMD=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST"
  "${RES_ARGS[@]}"
  "${ASSET_ARGS[@]}"
  -I "$FRAMEWORK"
  -J "$GEN_TMP"
  ${EXTRA:+--extra-packages "$EXTRA"}
  -F "$APK")
[ -n "${ANDROID_RES_VERBOSE:-}" ] && echo "${CMD[*]}" >&2
"${CMD[@]}" || { echo "android-res.sh: aapt failed: ${CMD[*]}" >&2; exit 1; }

(cd "$GEN_TMP" && find . -name '*.java') | while IFS= read -r f; do
  if ! cmp -s "$GEN_TMP/$f" "$GEN/$f"; then
    mkdir -p "$(dirname "$GEN/$f")"
    cp "$GEN_TMP/$f" "$GEN/$f"
  fi
done
(cd "$GEN" && find . -name '*.java') | while IFS= read -r f; do
  [ -f "$GEN_TMP/$f" ] || rm -f "$GEN/$f"
done
