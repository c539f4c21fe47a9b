#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin:build-classpath listed into target/aars/<artifactId>-<version>/
#  2. copies each AAR's classes.jar (+ libs/*.jar) into target/classes (app AARs) or target/test-classes
#     (test-only AARs, e.g. androidx.test:monitor from Robolectric), so kotlinc, javac and surefire see them
#  3. runs aapt (v1) over src/main/res + every AAR's res/ (app first, then Maven's dependency order; the
#     later -S directories are overlays) -> target/android/resources.ap_ (resources.arsc, compiled XML,
#     AndroidManifest, assets) and R.java for the app package and for every AAR package (--extra-packages).
# Usage: android-res.sh BASEDIR BUILD_DIR RUNTIME_AAR_LIST TEST_AAR_LIST [FRAMEWORK_RES_APK]
set -euo pipefail
base=$1 build=$2 runtime_list=$3 test_list=$4
framework=${5:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-res.sh: $framework missing (apt-get install -y android-framework-res)" >&2; exit 1; }

aars=$build/aars gen=$build/generated-sources/aapt out=$build/android
mkdir -p "$aars" "$out"
rm -rf "$gen"; mkdir -p "$gen"

# build-classpath writes the paths on one line joined by ':' (an empty file when there are none)
read_list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }

# AARs are built for aapt2; aapt (v1) rejects two aapt2-only forms in values*/ files:
#   <id name="x"/>                                   -> "Found tag id where item is expected"
#   <attr format="float" name="android:x"/> in a declare-styleable -> "Attribute android:x has already been defined"
aapt1_compat() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -exec sed -E -i \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
}

aar_dir() { echo "$aars/$(basename "$1" .aar)"; }

unpack() { # $1 = .aar file, $2 = where its classes go
  local aar=$1 dest=$2 dir j
  dir=$(aar_dir "$aar")
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    aapt1_compat "$dir/res"
    touch "$dir/.unpacked"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    # keeps META-INF/*.kotlin_module: kotlinc needs them for the libraries' top-level functions
    unzip -q -o "$j" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

mapfile -t runtime_aars < <(read_list "$runtime_list")
mapfile -t test_aars < <(read_list "$test_list")

# another set of AARs than last time (e.g. a version bump): drop the old AAR classes with the compiled ones
# (at generate-sources nothing of this build is in there yet; kotlinc/javac then compile everything again)
if ! cmp -s "$runtime_list" "$aars/.runtime-list"; then rm -rf "$build/classes"; fi
if ! cmp -s "$test_list" "$aars/.test-list"; then rm -rf "$build/test-classes"; fi
mkdir -p "$build/classes" "$build/test-classes"
cp "$runtime_list" "$aars/.runtime-list"; cp "$test_list" "$aars/.test-list"

res_args=(-S "$base/src/main/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
# the app's own other packages that import an R of their own
packages=(com.lanvarix com.valdetor.lib)
for aar in "${runtime_aars[@]}"; do
  unpack "$aar" "$build/classes"
  dir=$(aar_dir "$aar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then asset_args+=(-A "$dir/assets"); fi
done
declare -A is_runtime=()
for aar in "${runtime_aars[@]}"; do is_runtime[$aar]=1; done
for aar in "${test_aars[@]}"; do
  [ -n "${is_runtime[$aar]:-}" ] && continue
  unpack "$aar" "$build/test-classes"
done

extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | awk '!seen[$0]++' | paste -sd: -)")

set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" "${extra[@]}" \
  -J "$gen" \
  -F "$out/resources.ap_"
