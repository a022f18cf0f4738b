#!/usr/bin/env bash
# Run by the Maven build: unpacks the AAR dependencies onto the class path, runs Debian's aidl and
# aapt (R for the app and every library) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$1"
T=$PWD/target
rm -rf "$T/aar-x" "$T/res" "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/aidl" \
    "$T/test-classes/com/android/tools"

res=()
packages=()
for aar in "$T"/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not know the aapt2 tag <id name="x"/>.
        find "$dir/res" -name '*.xml' -path '*/values*' \
            -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# aapt 1 knows no navigation resources: they go in as xml, and R.navigation names them.
cp -r src/main/res "$T/res"
mkdir -p "$T/res/xml"
mv "$T"/res/navigation/* "$T/res/xml/"
rmdir "$T/res/navigation"

find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o "$T/generated-sources/aidl" {} \;

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/res" "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"
sed -i 's/^public final class R {$/&\n    public static final class navigation { public static final int nav_graph = xml.nav_graph; }/' \
    "$T/generated-sources/r/com/fenratro/servicerainbow/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.fenratro.servicerainbow
EOF
