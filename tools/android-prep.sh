#!/bin/bash
# Usage: android-prep.sh <basedir> <builddir> <framework-res.apk> [check-list]
# 1. fills <builddir>/src-main with src/main/java (src-stubs with stubs/, src-test with src/test/java) less the parts that README.md's left-out list names
#    (tools/sources.py); a check list (tools/check.sh) adds its files back.
# 2. explodes each AAR that maven-dependency-plugin copied into <builddir>/aar/{main,test}: its classes.jar +
#    libs/*.jar go into target/classes (main) or target/test-classes (test-only AARs).
# 3. runs aapt over the app res (and src/main/assets) + every main AAR's res (app first = highest priority): R.java for the app
#    package and, via --extra-packages, the same R for each own package that imports an R and for each
#    library package; R2 (the same ids, for @BindView) for the packages that import R2; and a resources apk
#    (target/resources.ap_) that Robolectric loads via android_resource_apk in test_config.properties.
set -euo pipefail
base=$1; build=$2; fw=$3; check=${4:-}
python3 "$base/tools/sources.py" "$base" "$build/src-main" "$build/src-stubs" "$build/src-test" $check
gen=$build/generated-sources/r; rm -rf "$gen"; mkdir -p "$gen" "$build/classes" "$build/test-classes"
resargs=(); pkgs=()
for scope in main test; do
  dest=$build/classes; [ $scope = test ] && dest=$build/test-classes
  for aar in "$build"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$build/aar/main/$(basename "$aar")" ] && continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      rc=0; unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || rc=$?
      [ $rc -le 1 ] || [ $rc -eq 11 ] || { echo "unzip $j failed: $rc" >&2; exit 1; }   # 1 = warnings only, 11 = nothing matched -x
    done
    [ $scope = main ] || continue
    # the old support library (com.android.support.*, which material-dialogs 0.9 needs) brings its classes but not its
    # resources: androidx's newer copies of them clash with them in aapt, and its R is made from those
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ $(basename "$d") != com.android.support.* ]]; then resargs+=(-S "$d/res"); fi
    if { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; } && [ -f "$d/AndroidManifest.xml" ]; then
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done
own=$(grep -rhoE '^import +[a-z][a-z0-9_.]*\.R2?\b' "$base/src/main/java" | sed -E 's/^import +//' | sort -u)
for r in $own; do [[ $r == *.R ]] && [ "${r%.R}" != com.lorrenia.quasato ] && pkgs+=("${r%.R}"); done
extra=()
if [ ${#pkgs[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}" | tr ' ' '\n' | sort -u | paste -sd:)"); fi
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  -I "$fw" -F "$build/resources.ap_" "${extra[@]}"
for r in $own; do
  [[ $r == *.R2 ]] || continue
  p=${r%.R2}; d=$gen/${p//.//}
  sed -e 's/public final class R {/public final class R2 {/' "$d/R.java" > "$d/R2.java"
done
