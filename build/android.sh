#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied (it puts none on a class
# path) and makes R and the resource APK with Debian's aapt.
# Usage: android.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar folder> <classes folder> <exploded folder>
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$3/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}

unpack "$target/aars" "$target/classes" "$target/exploded"
unpack "$target/test-aars" "$target/test-aar-classes" "$target/test-exploded"

res=()
packages=()
for dir in "$target"/exploded/*; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"
