#!/usr/bin/env bash
# Usage: android-res.sh <app basedir> <output dir>
# Called by Maven (android/pom.xml, exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin copied every AAR of the module's dependency tree into <output dir>/aar-files.
#   1. unpacks each AAR; merges every classes.jar (+ libs/*.jar) into ONE jar,
#      <output dir>/android-libs.jar, which pom-app.xml names as a system-scope dependency
#      (so kotlinc, javac and surefire all see it);
#   2. runs Debian's aapt2 over src/main/res + every AAR's res/ to produce
#      R.java for the app and for every library package (--extra-packages)
#      plus the binary resources APK that Robolectric loads;
#   3. writes com/android/tools/test_config.properties for Robolectric.
# Needs: bash, unzip, perl, aapt2 + android-framework-res
#   (apt-get install aapt android-framework-res  -- the aapt package ships /usr/bin/aapt2).
set -euo pipefail
BASE=$(cd "$1" && pwd)
mkdir -p "$2"; T=$(cd "$2" && pwd)
AARS="$T/aars"; FLAT="$T/aapt2-flat"; GEN="$T/generated-sources/r"
LIBDIR="$T"; CLASSES="$T/aar-classes"; TESTCLASSES="$T/robolectric"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29
MANIFEST="$BASE/src/main/AndroidManifest.xml"
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$FLAT" "$GEN" "$CLASSES"
mkdir -p "$AARS" "$FLAT" "$GEN" "$CLASSES" "$TESTCLASSES/com/android/tools"

overlays=(); pkgs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$AARS/$n"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  # library code (keep META-INF/*.kotlin_module: kotlinc needs them for top-level functions)
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # We link against API 29 framework-res (Debian): drop API 30+ qualified dirs
    # (they use android:lStar, @android:color/system_* ...).
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    # <attr name="android:lStar"/> (API 31) -> local stand-in, so R.styleable.*_android_lStar still exists.
    { grep -rl 'name="android:lStar"' "$d/res" || true; } | xargs -r sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#'
    # <macro> (Material >= 1.7) is unknown to this aapt2: inline the macros.
    if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
      perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' "$d/res/values/values.xml" > "$d/macros.tsv"
      MACROS="$d/macros.tsv" perl -i -pe '
        BEGIN { open(my $fh, "<", $ENV{MACROS}) or die; while (<$fh>) { chomp; my ($k,$v) = split /\t/; $m{$k} = $v } }
        $_ = "" if /<macro name=/;
        s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : die("unknown macro $1")/ge;' \
        $(grep -rl -e '@macro/' -e '<macro ' "$d/res" || true)
    fi
    aapt2 compile --dir "$d/res" -o "$FLAT/$n.zip"
    overlays+=(-R "$FLAT/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$CLASSES/module-info.class" "$CLASSES/META-INF/versions" "$CLASSES/META-INF/MANIFEST.MF"
rm -f "$LIBDIR/android-libs.jar"; (cd "$CLASSES" && jar cfM "$LIBDIR/android-libs.jar" .)

aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
ids=(); [ -f "$BASE/src/main/stable-ids.txt" ] && ids=(--stable-ids "$BASE/src/main/stable-ids.txt")   # pinned numeric ids
# -R = overlay semantics, last one wins: libraries (alphabetical) then the app.
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest "$MANIFEST" --warn-manifest-validation \
  --auto-add-overlay "${overlays[@]}" -R "$FLAT/app.zip" \
  "${ids[@]}" --java "$GEN" --extra-packages "$extra" --output-text-symbols "$T/R.txt"

cat > "$TESTCLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
EOF
echo "android-res.sh: $(ls "$T"/aar-files/*.aar | wc -l) AARs, ${#pkgs[@]} library R packages"
