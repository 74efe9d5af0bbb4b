#!/usr/bin/env bash
# Runs in generate-sources, after dependency:copy-dependencies copied every AAR to target/aar/<scope>/.
# Maven puts no AAR on a class path, so for each AAR this script
#   - unpacks its classes.jar (and any libs/*.jar) into target/classes
#     (test-scoped AARs, e.g. androidx.test:monitor from Robolectric, into target/test-classes);
#   - hands its res/ to aapt and asks for an R class in its package (--extra-packages).
# Debian's aapt (v1) then writes target/android/resources.ap_ (the binary resources Robolectric
# loads, see src/test/resources/com/android/tools/test_config.properties) and the R.java files
# into target/generated-sources/r (added as a source root by build-helper-maven-plugin).
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "android-res.sh: no aapt; apt-get install aapt android-framework-res unzip" >&2; exit 1; }
t=target
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  dir=$t/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in "$t"/aar/test/*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  mkdir -p "$classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r" "$t/android"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$t/generated-sources/r" -F "$t/android/resources.ap_"
