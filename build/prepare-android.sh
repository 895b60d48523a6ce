#!/bin/bash
# Build helper run by Maven (generate-sources): jetifies the android.support AARs, unpacks every
# AAR, puts its classes where javac and the tests find them, and generates R with Debian's aapt.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JETIFY="floatingactionbutton compact-calendar-view appintro android-week-view"
rm -rf $T/aar-unpacked $T/generated-sources/r && mkdir -p $T/jetified $T/aar-unpacked $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack() { # aar, destination of its classes
  local name dir; name=$(basename "$1" .aar); dir=$T/aar-unpacked/$name
  mkdir -p "$dir" && (cd "$dir" && jar xf "$(realpath "$1")")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$(realpath "$jar")" && rm -rf META-INF)
  done
  return 0
}

for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  if [[ " $JETIFY " == *" $name "* ]]; then
    [ -f "$T/jetified/$name.aar" ] || java -cp "$T/jetifier/*" build/Jetify.java "$aar" "$T/jetified/$name.aar" 2>/dev/null
    aar=$T/jetified/$name.aar
  fi
  unpack "$aar" $T/classes
done
for aar in $T/test-aar/*.aar; do unpack "$aar" $T/test-classes; done

RES=(-S src/main/res) PACKAGES=()
for dir in $T/aar-unpacked/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | grep -v '^com.jalrilio.school$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${RES[@]}" -A src/main/assets --extra-packages "$EXTRA" -I $FRAMEWORK -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalrilio.school
PROPS
