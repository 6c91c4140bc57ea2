#!/bin/bash
# Usage: tools/check.sh FILE...   (run from anywhere in the project)
# Compiles what the build compiles, plus FILE... and every own file that they need (../shared/deps.py closure),
# in a build folder of its own (CHECK_DIR, default target-check), so that a part that the README still leaves
# out can be tried together with what it uses. Extra Maven arguments: CHECK_MVN_ARGS (say, -o).
set -euo pipefail
cd "$(dirname "$0")/.."
dir=$PWD/${CHECK_DIR:-target-check}
mkdir -p "$dir"
python3 ../shared/deps.py closure "$@" | grep '^src/main/java/' | sed 's#^src/main/java/##' > "$dir/check.list"
echo "check: $(wc -l < "$dir/check.list") files besides the build's own"
mvn -B ${CHECK_MVN_ARGS:-} -Dbuild.dir="$dir" -Dcheck.list="$dir/check.list" compile
