#!/bin/bash
# Android build steps Maven lacks: unpack the AARs, run aapt (R classes and the resource apk Robolectric loads),
# and make the backend stand-in's TLS key store. Called by pom.xml: build-android.sh <step> <basedir> <builddir> ...
set -e
step=$1; base=$2; out=$3
case $step in
resources)
    fwres=$4; aars=$out/aars; gen=$out/generated-sources/r
    rm -rf "$out/aar" "$gen" && mkdir -p "$out/aar" "$gen" "$out/classes" "$out/aar-classes" "$out/test-aar-classes"
    res=(); pkgs=()
    for a in $(find "$aars" -name '*.aar' | sort); do
        rel=${a#$aars/}; d=$out/aar/$(echo "${rel%.aar}" | tr / _)
        unzip -qo "$a" -d "$d"
        case $rel in test/*) cls=$out/test-aar-classes ;; *) cls=$out/aar-classes ;; esac
        for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$cls" -x 'META-INF/*' || [ $? = 11 ]; }; done
        [ "$cls" = "$out/aar-classes" ] || continue
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    cp -r "$out/aar-classes/." "$out/classes/"
    extra=$(IFS=:; echo "${pkgs[*]}")
    aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fwres" \
        -S "$base/src/main/res" "${res[@]}" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
    mkdir -p "$out/test-classes/com/android/tools"
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.spark.health\n' \
        "$base/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
    ;;
keystore)
    ks=$4; pass=$5
    [ -f "$ks" ] && exit 0
    san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$base/stubs/backend/hosts")
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$ks" -storepass "$pass" -keypass "$pass" -noprompt
    ;;
esac
