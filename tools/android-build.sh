#!/usr/bin/env bash
# Maven's validate runs this: it fetches tools/android-libs.txt flat (Maven can't resolve their POMs),
# unpacks their classes into target/classes and links all resources with Debian's aapt into target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
[ -f "$T/android.stamp" ] && exit 0
rm -rf "$T/libs" "$T/gen" && mkdir -p "$T/libs" "$T/gen" "$T/classes/com/android/tools"

# --- one flat pom of the list ('.' stands for 'androidx.'), nothing transitive ---
{
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    while read -r g v arts; do
        for a in $arts; do
            t=aar; [[ $a == *.jar ]] && t=jar
            echo "<dependency><groupId>${g/#./androidx.}</groupId><artifactId>${a%.jar}</artifactId><version>$v</version><type>$t</type>"
            echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        done
    done < tools/android-libs.txt
    echo '</dependencies></project>'
} > "$T/libs/pom.xml"
mvn -q -B -f "$T/libs/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -DoutputDirectory="$T/libs/files"

# --- classes into target/classes; resources made readable for Android 10's aapt ---
res=() pkgs=()
for f in "$T"/libs/files/*; do
    if [[ $f == *.jar ]]; then unzip -qo "$f" -d "$T/classes"; continue; fi
    d=${f%.aar}
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3?
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
done

# --- the app's R.java is hand-written: aapt writes only the libraries' R classes ---
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_" -J "$T/gen" \
    --custom-package androidx.core --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx androidx.core | paste -sd:)"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
echo "android_resource_apk=$T/app.ap_" > "$T/classes/com/android/tools/test_config.properties"
touch "$T/android.stamp"
