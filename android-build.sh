#!/bin/sh
# Run by Maven (generate-sources) with the JDK's home and the native output folder: puts the classes of
# the AARs in target/aars on the class path (target/classes), makes R and the resource package that
# Robolectric loads with Debian's aapt, and builds the LAME JNI library with gcc.
set -e
jdk=$1 native=$2 t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$native"
res="" packages=""
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "io.flutter.plugins.app_pay_payment$packages"
gcc -shared -fPIC -O2 -Wl,-z,defs -I"$jdk/include" -I"$jdk/include/linux" \
  src/main/jni/lame_jni.c -o "$native/libmp3lame.so" -lmp3lame
