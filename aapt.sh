#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that target/aar holds, puts their classes on
# the class paths (target/classes), makes R and the resource apk with Debian's aapt and tells
# Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
U=$T/aar-unpacked
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/generated-sources/r" "$T/classes" "$T/ids/values" "$T/test-classes/com/android/tools"

res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d=$U/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

# aapt v1 rejects these forms in AAR resources.
find "$U" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$U"/*/res/layout* 2>/dev/null | sort -u \
        | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
    echo '</resources>'
} > "$T/ids/values/ids.xml"

# R only for the AAR packages whose R some class refers to.
referenced=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$' "$T/classes" | sort -u || true)
extra=()
for p in "${pkgs[@]}"; do
    if [[ $'\n'$referenced$'\n' == *$'\n'${p//.//}'/R$'$'\n'* ]]; then extra+=("$p"); fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -S "$T/ids" \
    -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${extra[*]}")" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.dranorex.gosafevpn
EOF
