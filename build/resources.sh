#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the AARs that the
# dependency plugin copied to target/aars, puts their classes on the class paths, patches what
# Debian's aapt v1 rejects, runs aapt once to make telvenex.com.R and the resource APK, writes an
# R class for each AAR package, and tells Robolectric where the merged resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-x
mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/aar-r $T/r

unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  if [ ! -d "$X/$name" ]; then
    mkdir -p "$X/$name" && unzip -q -o "$1" -d "$X/$name"
  fi
  case "$name" in
    library-0.4.3) cp "$X/$name/classes.jar" $T/sticky-in.jar ;;  # rewritten by jarjar first
    *) [ -f "$X/$name/classes.jar" ] && unzip -q -o "$X/$name/classes.jar" -d "$2"
       for j in "$X/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done ;;
  esac
  return 0
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done

# Patches for aapt v1 on copies of the AAR resources.
RES=$T/aar-res
rm -rf $RES && mkdir -p $RES
args=()
for d in $X/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$RES/$n"
  args+=(-S "$RES/$n")
done
grep -rlE '<id name=' $RES --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
grep -rlE '<attr format="[^"]*" name="android:' $RES --include='*.xml' | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' || true
mkdir -p $T/extra-ids/values
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' $RES src/main/res 2>/dev/null | sed 's#@id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > $T/extra-ids/values/ids.xml

aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${args[@]}" -S $T/extra-ids \
  --output-text-symbols $T/r -J $T/generated-sources/r -F $T/resources.apk

# One R class per AAR package, with the ids of the app's symbol file.
for d in $X/*/; do
  [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')
  [ "$pkg" = telvenex.com ] && continue
  out=$T/generated-sources/aar-r/${pkg//.//}
  mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR==NR { v=$4; for (i=5;i<=NF;i++) v=v" "$i; val[$2" "$3]=v; next }
    { if (!(($2" "$3) in val)) next; t=$2; if (!(t in seen)) { seen[t]=1; order[++n]=t }
      line="public static " $1 " " $3 " = " val[$2" "$3] ";"; body[t]=body[t] "    " line "\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (i=1;i<=n;i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' $T/r/R.txt "$d/R.txt" > "$out/R.java"
done

mkdir -p $T/classes/com/android/tools
P=$(pwd)
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_resources=$P/src/main/res
android_merged_assets=$P/src/main/assets
android_resource_apk=$P/$T/resources.apk
android_custom_package=telvenex.com
EOF
