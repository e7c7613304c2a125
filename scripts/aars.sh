#!/bin/sh
# Unpacks the AARs (and the apklib) that Maven copied into target/, puts their classes on the
# class path and compiles the resources into R with aapt.  Called by the pom at generate-sources.
#   sh scripts/aars.sh <basedir> <build directory>
set -e
base=$1
out=$2
unpack() { # folder of *.aar, class output folder
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$dir/classes.jar")
  done
  return 0
}
unpack "$out/aar" "$out/classes"
unpack "$out/test-aar" "$out/test-classes"
rm -rf "$out/classes/META-INF" "$out/test-classes/META-INF"

# ViewPagerIndicator comes as an apklib: its src/ is compiled with the app, its res/ goes to aapt.
for lib in "$out"/apklib/*.apklib; do
  [ -f "$lib" ] || continue
  dir=${lib%.apklib}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$lib")
  # Written for API 16, this private method did not clash with LinearLayout's; API 35 has a public one.
  sed -i 's/private boolean hasDividerBeforeChildAt/public boolean hasDividerBeforeChildAt/' \
    "$dir/src/com/viewpagerindicator/IcsLinearLayout.java"
done

# One R for the app, written again into each library's package with the same ids.
packages=milavan.cpsdk:com.andreabaccega.widget
res=""
for manifest in "$out"/aar/*/AndroidManifest.xml "$out"/apklib/*/AndroidManifest.xml; do
  [ -f "$manifest" ] || continue
  dir=$(dirname "$manifest")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && res="$res -S $dir/res"
done
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" $assets
