#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build.
# Run by exec-maven-plugin in generate-sources:  android-res.sh <basedir> <build dir>
# Expects every AAR dependency in <build dir>/aar (maven-dependency-plugin copy-dependencies).
#  1. installs Debian's aapt, android-framework-res and unzip when missing (needs root or sudo);
#  2. unpacks each AAR; its classes.jar (and libs/*.jar) go into <build dir>/classes, which is
#     on the compile and the test class path;
#  3. copies each AAR's res/ and rewrites what aapt (v1) rejects in aapt2-era resources;
#  4. one aapt run over app + library resources: R.java for the app and for every library
#     package (<build dir>/generated-sources/r) and the resource APK <build dir>/resources.ap_;
#  5. writes com/android/tools/test_config.properties, which points Robolectric at that APK.
set -euo pipefail
export LC_ALL=C
BASE=$1
OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework resources

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

EXP=$OUT/aar-exploded
RES=$OUT/aar-res
GEN=$OUT/generated-sources/r
rm -rf "$EXP" "$RES" "$GEN"
mkdir -p "$EXP" "$RES" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

PKGS=()   # library packages that get an R class
SDIRS=()  # -S arguments, after the app's own res/
for aar in "$OUT"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$EXP/$name
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$OUT/classes"; fi
  done
  if [[ "$name" == refresh-layout-* ]]; then   # SmartRefreshLayout is published built against the support library
    mkdir -p "$d/jet" && unzip -q -o "$d/classes.jar" -d "$d/jet" && python3 "$BASE/src/build/jetify.py" "$d/jet"
    cp -r "$d/jet/." "$OUT/classes/"
  fi
  if [ -s "$d/R.txt" ]; then   # the library's code refers to <package>.R
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$RES/$name"
    SDIRS+=(-S "$RES/$name")
  fi
done

# aapt cannot compile resources for API levels above its framework (29): drop -v30+ folders.
find "$RES" -mindepth 2 -maxdepth 2 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +

# aapt2 <macro>s (material): replace @macro/name by its value; the definitions are deleted below.
MACROS=$OUT/macros.sed
{ grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$RES" || true; } \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s|@macro/\1([<"])|\2\\1|g#' > "$MACROS"

# android:X attributes that API 29 lacks (androidx.core's android:lStar): a local attr android_X
# takes their place, which keeps the R.styleable field names (ColorStateListItem_android_lStar).
aapt dump resources "$FW" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$OUT/framework-attrs.txt"
MISSING=$({ grep -rhoE '<attr (format="[^"]*" )?name="android:[A-Za-z0-9_]+"' "$RES" || true; } \
  | sed -E 's/.*name="android:([^"]+)"/\1/' | sort -u | comm -23 - "$OUT/framework-attrs.txt")
RENAME=$OUT/rename.sed
: > "$RENAME"
mkdir -p "$RES/zz-compat/values"
{
  echo '<resources>'
  for a in $MISSING; do
    echo "s|name=\"android:$a\"|name=\"android_$a\"|g" >> "$RENAME"
    echo "  <attr name=\"android_$a\" format=\"reference|string|color|float|integer|boolean|dimension|fraction\"/>"
  done
  echo '</resources>'
} > "$RES/zz-compat/values/attrs.xml"
SDIRS+=(-S "$RES/zz-compat")

find "$RES" -name '*.xml' -print0 | xargs -0 sed -i -E -f "$MACROS" -f "$RENAME" \
  -e '/<macro name=/d' \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
# aapt wants an id declared before "@id/x" refers to it; aapt2 does not.
find "$RES" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

# Every -S after the first is an overlay: --auto-add-overlay lets them add resources; the app's
# res/ comes first and wins. --extra-packages writes the same R into each library package.
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${SDIRS[@]}" \
  -I "$FW" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

# Robolectric reads this from the test class path (android_resource_apk alone is enough:
# the APK holds the compiled manifest; android_merged_manifest is given for clarity).
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
EOF
