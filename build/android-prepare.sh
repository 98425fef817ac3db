#!/usr/bin/env bash
# Maven puts no AAR on a class path and knows no Android resources. This script, run by Maven in
# generate-sources, unpacks each AAR that copy-dependencies left in target/aar: its classes go to
# target/classes, its resources are linked with the app's by Debian's aapt, which writes the R
# classes and target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/unpacked" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ]; then
      # This aapt is older than the AARs' resources.
      find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
      # and it refuses an attribute named twice in one styleable.
      python3 - "$dir/res" <<'PY'
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).glob('values*/*.xml'):
    text = f.read_text()
    def dedupe(m):
        seen = set()
        def keep(a):
            if a.group(1) in seen: return ''
            seen.add(a.group(1)); return a.group(0)
        return re.sub(r'<attr name="([^"]+)"\s*/>', keep, m.group(0))
    new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    if new != text: f.write_text(new)
PY
    fi
  fi
  # The old support AARs are here for Glide 3's classes only; their resources clash with AndroidX.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $name != support-* ]]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "com.evsaria.supercard.sdk:${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes no folder entries, and Robolectric lists an asset folder inside another only by its
# entry (a device lists it anyway): add the asset folders' entries.
python3 - "$T/resources.ap_" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'a') as ap:
    for d, _, _ in os.walk('src/main/assets'):
        if d != 'src/main/assets': ap.writestr(os.path.relpath(d, 'src/main') + '/', b'')
PY
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evsaria.newretail
PROPS
