#!/bin/sh
# Resources with Debian's aapt (v1): unpack target/aars/*.aar, compile app + AAR res into target/app.ap_,
# R.java for the app, every AAR package and the other packages the code imports an R from,
# and Robolectric's com/android/tools/test_config.properties.
set -eu
B=$(cd "$(dirname "$0")/.." && pwd); T=$B/target; FW=/usr/share/android-framework-res/framework-res.apk
EXTRA="co.belvirex.app.shop:co.belvirex.app.storefront:com.mikelau.croperino"
rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for f in "$T"/aars/*.aar; do
  a=$T/aar/$(basename "$f" .aar); mkdir -p "$a"; (cd "$a" && jar xf "$f" AndroidManifest.xml R.txt res classes.jar libs)
  if [ -d "$a/res" ]; then S="$S -S $a/res"; fi
  if [ -s "$a/R.txt" ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -1)"; fi
done
# AAR res -> aapt v1 + API-29 framework-res: drop -v30+ dirs (need API 30+ framework: @android:color/system_*, lStar);
# inline aapt2 <macro>s (material >= 1.6); <id name/> -> <item type="id"/>; "30%" dimen -> fraction item;
# no format= on android: attrs (constraintlayout); @id/ -> @+id/ in layouts; android:lStar (API 31, core's
# ColorStateListItem) -> local attr android_lStar, so R.styleable.ColorStateListItem_android_lStar still exists.
find "$T/aar" -mindepth 3 -maxdepth 3 -path '*/res/*' -type d | grep -E -- '-v(3[0-9]|[4-9][0-9])$' | xargs -r rm -rf
grep -rh '<macro name=' "$T/aar" | sed -n 's#.*<macro name="\([^"]*\)">\(.*\)</macro>.*#\1\t\2#p' | sed 's/[&|]/\\&/g' \
  | awk -F'\t' '{printf "s|@macro/%s\\([^A-Za-z0-9_]\\)|%s\\1|g\n", $1, $2}' > "$T/macros.sed"
for i in 1 2; do grep -rl '@macro/' "$T/aar" | xargs -r sed -i -f "$T/macros.sed"; done
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -e '/<macro name=/d' \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
find "$T/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "${P#:}:$EXTRA" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_resource_apk=$T/app.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
EOP
