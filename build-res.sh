#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes beside the app's (main) and the tests' (test), and has Debian's aapt
# make R and the resource apk that Robolectric reads from src/main/res plus the AARs' res.
# Usage: build-res.sh AAR_DIR CLASSES TEST_CLASSES R_DIR RESOURCE_APK FRAMEWORK_RES
set -euo pipefail
mkdir -p "$2" "$3" "$4"
aar=$(realpath "$1") classes=$(realpath "$2") test_classes=$(realpath "$3") rdir=$(realpath "$4") apk=$(realpath -m "$5") framework=$6
for a in "$aar"/*/*/*.aar; do
    d=$(dirname "$a")
    (cd "$d" && jar xf "$(basename "$a")")
    [ -f "$d/classes.jar" ] || continue
    case "$d" in
        "$aar"/main/*) (cd "$classes" && jar xf "$d/classes.jar") ;;
        *) (cd "$test_classes" && jar xf "$d/classes.jar") ;;
    esac
done
# aapt 1 knows neither the <id/> shorthand nor android:lStar (API 31, newer than Debian's
# framework-res): ids are rewritten as items, and lStar is added back to R by hand below.
find "$aar"/main -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"/main/*/AndroidManifest.xml | sort -u | paste -sd: -)
res_args=(-S src/main/res)
for r in "$aar"/main/*/res; do res_args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -I "$framework" -J "$rdir" -F "$apk" "${res_args[@]}"
# ColorStateListItem = {android:color, android:alpha, android:lStar (0x01010647), alpha, lStar}
find "$rdir" -name R.java -exec perl -0pi -e '
    s/(ColorStateListItem=\{\s*0x010101a5, 0x0101031f),/$1, 0x01010647,/ or s/(ColorStateListItem = \{\s*0x010101a5, 0x0101031f),/$1, 0x01010647,/;
    s/ColorStateListItem_alpha\s*=\s*2;/ColorStateListItem_alpha=3;\n        public static final int ColorStateListItem_android_lStar=2;/;
    s/ColorStateListItem_lStar\s*=\s*3;/ColorStateListItem_lStar=4;/' {} +
