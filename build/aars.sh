#!/usr/bin/env bash
# Does for Maven what Android's build does with AAR libraries (see README.md):
#   unpack  - unpacks each AAR, puts its classes on the class path and makes its resources
#             readable by Debian's aapt (aapt1); lists the library manifests for the merger
#   aapt    - compiles the app's and the libraries' resources into R classes and resources.ap_,
#             and tells Robolectric where they are
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target

unpack() {
    rm -rf "$T/aar" "$T/test-aar-classes"
    mkdir -p "$T/aar" "$T/classes" "$T/test-aar-classes"
    local manifests=()
    for a in "$T"/aars/*.aar; do
        local d="$T/aar/$(basename "$a" .aar)"
        mkdir -p "$d" && (cd "$d" && jar xf "$a")
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
        done
        [ -f "$d/AndroidManifest.xml" ] && manifests+=("$d/AndroidManifest.xml")
    done
    for a in "$T"/test-aars/*.aar; do
        local d="$T/aar/test-$(basename "$a" .aar)"
        mkdir -p "$d" && (cd "$d" && jar xf "$a") && (cd "$T/test-aar-classes" && jar xf "$d/classes.jar")
    done
    rm -rf "$T/classes/META-INF"
    (IFS=:; echo "${manifests[*]}") > "$T/aar-manifests.txt"
    # aapt2-only forms that aapt1 refuses
    find "$T/aar" -path '*/res/values*' -name '*.xml' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#$1#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$T/aar" -path '*/res/layout*' -name '*.xml' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +
}

aapt_() {
    local res=(-S src/main/res) pkgs=()
    for d in "$T"/aar/*/; do
        [[ "$d" == */test-* ]] && continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
    aapt package -f -m --auto-add-overlay -M "$T/AndroidManifest.xml" \
        -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
        --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
    mkdir -p "$T/test-classes/com/android/tools"
    printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=zps.food\n' \
        "$T/resources.ap_" "$T/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
}

case "$1" in
    unpack) unpack ;;
    aapt) aapt_ ;;
esac
