#!/bin/sh
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AAR files to
# target/aar/main/*.aar (compile scope) and target/aar/test/*.aar (test-only, e.g. androidx.test:monitor).
#  1. unzips each AAR next to itself and puts its classes.jar (and libs/*.jar) on the class path by
#     unzipping it into target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. copies Debian's General MIDI sound font (timgm6mb-soundfont) into the assets that aapt packages;
#  3. runs aapt over src/main/res + every AAR's res/: R.java for the app package and for each library
#     package (--extra-packages), and the resource APK target/resources.ap_ that Robolectric loads.
set -eu
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"

explode() { # $1 = x.aar, $2 = where its jars go; leaves the AAR unpacked in directory x/
  dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

RES_ARGS=""
PACKAGES=""
for aar in "$T"/aar/main/*.aar; do
  explode "$aar" "$T/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS="$RES_ARGS -S $dir/res"; fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
  PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
done
for aar in "$T"/aar/test/*.aar; do
  if [ -f "$aar" ]; then explode "$aar" "$T/test-classes"; fi
done

SOUNDFONT=${SOUNDFONT:-/usr/share/sounds/sf2/TimGM6mb.sf2}
mkdir -p "$T/assets"
cp "$SOUNDFONT" "$T/assets/soundfont.sf2"

# RES_ARGS is split into words on purpose (no spaces in these paths)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES_ARGS \
  -A "$T/assets" -0 sf2 \
  -I "$FRAMEWORK" \
  --extra-packages "$PACKAGES" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
