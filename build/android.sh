#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
#  1. unpack each AAR; its classes.jar (+ libs/*.jar) into target/classes (Maven puts no AAR on a class path)
#  2. aapt (v1) merges app + AAR resources against Debian's framework-res.apk (API 29):
#     target/resources.ap_ (for Robolectric) and full R.java for the app packages
#  3. an R.java per AAR package, holding that AAR's own symbols (its R.txt) with the merged ids
#  4. com/android/tools/test_config.properties on the test class path (Robolectric binary resources)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.example.mycanvas EXTRA_PKGS=syrevex.github.io.ananas
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/classes $T/generated-sources/r
res=(-S src/main/res); declare -A rtxt
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then  # aapt v1 knows no <id> shorthand and rejects a format on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    res+=(-S "$d/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -s "$d/R.txt" ] && rtxt[$pkg]+=" $d/R.txt"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  -J $T/generated-sources/r --extra-packages $EXTRA_PKGS --output-text-symbols $T -F $T/resources.ap_
for pkg in "${!rtxt[@]}"; do
  out=$T/generated-sources/r/${pkg//.//}/R.java; [ -f "$out" ] && continue; mkdir -p "$(dirname "$out")"
  cat ${rtxt[$pkg]} | awk -v pkg="$pkg" 'NR==FNR { want[$2" "$3]=1; next }
    ($2" "$3) in want && !(($2" "$3) in done) { done[$2" "$3]=1; t=$2
      if (!(t in body)) order[++n]=t
      v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); body[t]=body[t] "    public static final " $1 " " $3 " = " v ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i=1; i<=n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}" }' - $T/R.txt > "$out"
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PKG
EOF
rm -rf $T/aars  # re-copied each build: no stale AAR versions
