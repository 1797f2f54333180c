#!/bin/sh
# Run by the build in target/: unpacks each AAR, fits its resources to aapt v1, puts its classes on
# the class path, then compiles the app's resources and writes R for the app and each library.
# Arguments: the project's folder, the framework-res.apk to compile against.
set -e
base=$1; framework=$2
rm -rf aars test-aars generated-sources/r
mkdir -p aars test-aars generated-sources/r classes
for f in aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p "aars/$n"; (cd "aars/$n" && jar xf "../../$f"); done
for f in test-aar-files/*.aar; do n=$(basename "$f" .aar); mkdir -p "test-aars/$n"; (cd "test-aars/$n" && jar xf "../../$f"); done
# aapt v1 fix-ups of resources written for aapt2.
find aars -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" (name="android:[^"]*")|<attr \1|g' {} +
find aars -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
packages=''; resdirs=''
for d in aars/*; do
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages="$packages:$p"
    [ -d "$d/res" ] && resdirs="$resdirs -S $d/res"
    (cd classes && jar xf "../$d/classes.jar")
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi; done
done
rm -rf classes/META-INF
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" -S "$base/src/main/res" $resdirs --extra-packages "${packages#:}" \
    -J generated-sources/r -F resources.ap_
