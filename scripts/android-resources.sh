#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies, puts their classes on
# the class path, and compiles src/main/res with the libraries' resources through Debian's aapt into
# target/resources.ap_ (read by Robolectric) and the R classes under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
rm -rf "$t/aar"
res=() pkgs=()
unpack() { # $1 = aar, $2 = folder for its classes
  local dir="$t/aar/$(basename "$1" .aar)" jar
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$OLDPWD/$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$OLDPWD/$jar" && rm -rf META-INF/MANIFEST.MF)
  done
  [ -d "$dir/res" ] && [ "$2" = "$t/classes" ] || return 0
  # aapt v1 does not know aapt2's <id name="x"/> shorthand
  find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$dir/res")
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.lifecycle.runtime's R is kept in src/main/java
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.lifecycle.runtime ]; then pkgs+=("$pkg"); fi
}
for a in "$t"/aars/*.aar; do unpack "$a" "$t/classes"; done
# test-only AARs (Robolectric's androidx.test ones): classes for the tests alone
for a in "$t"/test-aars/*.aar; do [ -f "$t/aars/$(basename "$a")" ] || unpack "$a" "$t/test-classes"; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
