#!/usr/bin/env python3
"""Usage: sources.py BASEDIR DEST [CHECK_LIST]
Copies BASEDIR/src/main/java into DEST, less each path that README.md's left-out list names
(the lines "- `path` ..." between <!-- left-out:start --> and <!-- left-out:end -->);
the paths in CHECK_LIST (one a line, relative to src/main/java) are copied in all the same."""
import os, re, shutil, sys

base, dest = sys.argv[1], sys.argv[2]
readme = open(os.path.join(base, 'README.md'), encoding='utf-8').read()
block = readme.split('<!-- left-out:start -->', 1)[1].split('<!-- left-out:end -->', 1)[0]
left_out = [p.strip('/') for p in re.findall(r'^- `([^`]+)`', block, re.M)]
wanted = set()
if len(sys.argv) > 3 and sys.argv[3]:
    wanted = {os.path.normpath(l.strip()) for l in open(sys.argv[3]) if l.strip()}
src = os.path.join(base, 'src', 'main', 'java')
shutil.rmtree(dest, ignore_errors=True)
for d, _, names in os.walk(src):
    for n in names:
        rel = os.path.relpath(os.path.join(d, n), src)
        if rel in wanted or not any(rel == p or rel.startswith(p + '/') for p in left_out):
            os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, n), os.path.join(dest, rel))
