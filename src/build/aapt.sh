#!/usr/bin/env bash
# Android build step for Maven: unpacks the AARs listed in target/aars.txt (their classes go to
# target/classes for javac and the tests, their res to aapt), then compiles the resources with
# Debian's aapt into target/resources.ap_ and R.java for the app and for each library package.
# It also writes the test_config.properties through which Robolectric finds the app.
set -euo pipefail
target=$1
framework=$2
app=$(pwd)
aars=$target/aar
gen=$target/generated-sources/r
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools"
rm -rf "$gen"
mkdir -p "$gen"

libres=()
packages=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
    dir=$aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]
        fi
        if [ -d "$dir/res" ]; then
            # aapt v1 reads neither <id> nor a format on android: attrs, and wants @+id in layouts.
            find "$dir/res" -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
                -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    if [ -d "$dir/res" ]; then
        libres+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" "${libres[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_"

# The libraries read R through their own packages: each gets an R whose classes extend the app's.
appr=$gen/com/example/finanzasaldia/R.java
classes=$(sed -n 's/^ *public static final class \([a-z_]*\) {.*/\1/p' "$appr")
sed -i 's/public static final class/public static class/' "$appr"
for package in "${packages[@]}"; do
    dir=$gen/${package//.//}
    mkdir -p "$dir"
    {
        echo "package $package;"
        echo "public final class R {"
        for class in $classes; do
            echo "    public static class $class extends com.example.finanzasaldia.R.$class {}"
        done
        echo "}"
    } > "$dir/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$app/src/main/assets
android_custom_package=com.example.finanzasaldia
PROPERTIES
