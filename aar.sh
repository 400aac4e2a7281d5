#!/bin/sh
# Run by Maven once target/aar holds the AARs: their classes go to target/classes; aapt makes
# R.java (ours and each androidx AAR's) and target/resources.ap_ for Robolectric.
set -eu
T=target; FW=/usr/share/android-framework-res/framework-res.apk
S="-S src/main/res"; P=""
mkdir -p $T/classes $T/generated-sources/r $T/lstar/res/values
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"
  unzip -qo "$a" -d "$d" -x 'jni/*' 'prefab/*' 2>/dev/null || { echo "aar.sh: cannot unzip $a" >&2; exit 1; }
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  case ${a##*/} in androidx.*)
    if [ -d "$d/res" ]; then
      S="$S -S $d/res"
      # aapt 10 lacks the <id name=".."/> shorthand
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    fi
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")";;
  esac
done
# androidx.core declares android:attr/lStar (API 31), which Debian's framework lacks
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/lstar/res/values/lstar.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml $S \
  -I $FW -I $T/lstar.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${P#:}" \
  2>$T/aapt.log || { cat $T/aapt.log; exit 1; }
