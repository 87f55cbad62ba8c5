#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aars/main and target/aars/test: their
# classes go to target/classes and target/test-classes. Then Debian's aapt compiles the app's
# res/ with the main AARs' into target/resources.ap_, and writes R classes for the library
# packages only (the app's R and androidx.fragment's R are committed, their ids pinned).
set -euo pipefail
target=$1
project=$(dirname "$0")/..
resources=(-S "$project/src/main/res")
packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aars/$kind"/*.aar; do
        dir=$target/aars/$kind/$(basename "$aar" .aar)
        mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
        done
        [ "$kind" = main ] || continue
        [ -d "$dir/res" ] && resources+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case $package in androidx.appcompat|androidx.fragment) ;; *) packages+=("$package") ;; esac
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$project/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${resources[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${packages[*]}")"
