#!/bin/bash
# Usage: tools/check.sh FILE|FOLDER...   (run from anywhere in the project)
# Compiles what the build compiles, plus FILE... and every own file that they need (tools/closure.py: deps.py's closure plus the files of Kotlin top-level functions),
# in a build folder of its own (CHECK_DIR, default target-check), so that a part that the README still leaves
# out can be tried together with what it uses. Where Kotlin fails (javac then never runs), javac is run on the
# named Java files alone, against the same sources, so that their own errors show too (errors about classes
# written in Kotlin are then expected). At most three checks compile at once (a lock in /tmp).
# Extra Maven arguments: CHECK_MVN_ARGS (say, -o).
set -uo pipefail
cd "$(dirname "$0")/.."
dir=$PWD/${CHECK_DIR:-target-check}
mkdir -p "$dir"
files=$(find "$@" -type f \( -name '*.kt' -o -name '*.java' \))
python3 tools/closure.py $files | sed 's#^src/main/java/##' > "$dir/check.list"
echo "check: $(wc -l < "$dir/check.list") files besides the build's own"
slot=/tmp/quasato-check.lock
while :; do for n in 1 2 3; do exec 9>"$slot.$n"; flock -n 9 && break 2; done; sleep 5; done
mvn -B ${CHECK_MVN_ARGS:-} -Dbuild.dir="$dir" -Dcheck.list="$dir/check.list" compile > "$dir/mvn.log" 2>&1
rc=$?
grep -E '^\[ERROR\] (file:|/)' "$dir/mvn.log" | sed "s#file://##; s#$dir/src-main/#src/main/java/#; s#$dir/src-stubs/#stubs/#" | sort -u
if [ $rc -ne 0 ] && grep -q 'kotlin-maven-plugin.*compile' "$dir/mvn.log"; then
  java_files=$(echo "$files" | grep '\.java$' | sed "s#^src/main/java/#$dir/src-main/#" || true)
  if [ -n "$java_files" ]; then
    [ -s "$dir/cp.txt" ] || mvn -B -q ${CHECK_MVN_ARGS:-} -Dbuild.dir="$dir" dependency:build-classpath -Dmdep.outputFile="$dir/cp.txt" >/dev/null
    echo "javac on the named Java files:"
    javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -d "$dir/javac-out" \
      -cp "$(cat "$dir/cp.txt"):$dir/classes" -sourcepath "$dir/src-main:$dir/src-stubs:$dir/generated-sources/r" \
      $java_files 2>&1 | grep -E '^/.*error:|^ *(symbol|location):' | sed "s#$dir/src-main/#src/main/java/#; s#$dir/src-stubs/#stubs/#"
  fi
fi
echo "check: mvn exit $rc (full log: $dir/mvn.log)"
exit $rc
