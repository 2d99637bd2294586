#!/bin/sh
# Makes the copied AndroidX AARs usable without the Android build tools:
# classes into target/classes (test AARs into target/test-classes), res fixed for
# aapt v1 and the API 29 framework, then aapt makes R and resources.ap_.
# Usage: android-res.sh <module basedir> <build dir>
set -e
B=$1; T=$2; A=$T/android
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$A/aar" "$A/r" "$A/assets" "$T/classes" "$T/test-classes"

x() { # <zip> <dir>: unzip when there (quicker), else the JDK's jar
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
unpack() { # <aar> <classes dir>
    d=$A/aar/$(basename "$1" .aar)
    [ -f "$d.done" ] && return 0
    rm -rf "$d"; mkdir -p "$d"; x "$1" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && x "$j" "$2"
    done
    rm -rf "$2/META-INF/MANIFEST.MF"
    # aapt v1 rejects <id name=".."/>; API 29 has no android:lStar (keep its R field).
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    touch "$d.done"
}
for f in "$T"/aars/*.aar; do unpack "$f" "$T/classes"; done
for f in "$T"/test-aars/*.aar; do unpack "$f" "$T/test-classes"; done

# Own res first (it wins), then each main AAR's res; R for every AAR package with resources.
set -- -S "$B/src/main/res"
pkgs=""
for f in "$T"/aars/*.aar; do
    d=$A/aar/$(basename "$f" .aar)
    [ -d "$d/res" ] && set -- "$@" -S "$d/res"
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        pkgs="$pkgs${pkgs:+:}$p"
    fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
    -J "$A/r" -F "$A/resources.ap_" -A "$A/assets" --extra-packages "$pkgs" "$@"
