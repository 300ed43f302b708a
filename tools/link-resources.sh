#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that target/aars holds (their classes go to
# target/classes, Robolectric's test AARs' to target/test-classes), links the app's and the libraries'
# resources with Debian's aapt into the package that Robolectric loads, and writes R.java for the
# app and for each library that has resources.
set -euo pipefail
out=$PWD/target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    classes=$out/classes
    [[ $dir == */monitor-* || $dir == */espresso-* ]] && classes=$out/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done

# aapt1 (Android 10) does not read these forms of newer libraries:
# <id name=…/> in values
sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' "$out"/aar/*/res/values/values.xml
# core's android:lStar (API 31) becomes a local attr, so R.styleable.ColorStateListItem_android_lStar stays
sed -i -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' \
    -e 's/android:lStar/android_lStar/g' "$out"/aar/*/res/values/values.xml "$out"/aar/*/res/color*/*.xml
# constraintlayout's format= on android: attrs in a styleable
sed -i 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$out"/aar/*/res/values/values.xml
# material's "@id/x" used before x is declared
sed -i 's/"@id\//"@+id\//g' "$out"/aar/material-*/res/layout*/*.xml

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$out/generated-sources/r" -F "$out/resources.apk"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.beldelor.kitabna
PROPS
