#!/usr/bin/env bash
# Build step (run by Maven's antrun in generate-sources): unpacks the aars that
# maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes, and lets Debian's aapt compile the app's resources with theirs
# into target/resources.ap_ and the R classes into target/generated-sources/r.
set -e
root=$(cd "$(dirname "$0")" && pwd)
aar="$root/target/aar"
cd "$aar"
for f in *.aar; do unzip -qo "$f" -d "$(basename "$f" .aar)"; done
# aapt v1 reads <item type="id"> only, not aapt2's <id>
sed -i 's/<id name=/<item type="id" name=/' */res/values/values.xml 2>/dev/null || true
for d in */; do
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$root/target/classes" -x 'META-INF/*'; fi
done
pkgs=$(sed -n 's/.*package=.\([a-z0-9_.]*\).*/\1/p' */AndroidManifest.xml | sort -u | paste -sd:)
libres=()
for d in "$aar"/*/res; do libres+=(-S "$d"); done
cd "$root"
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$pkgs"
