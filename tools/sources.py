#!/usr/bin/env python3
"""Usage: sources.py BASEDIR DEST_MAIN DEST_STUBS DEST_TEST [CHECK_LIST]
Copies BASEDIR/src/main/java into DEST_MAIN, BASEDIR/stubs into DEST_STUBS and BASEDIR/src/test/java into
DEST_TEST, less each path that README.md's left-out list names (the lines "- `path` ..." between
<!-- left-out:start --> and <!-- left-out:end -->; a path is relative to src/main/java, and to stubs and
src/test/java alike), but for the paths that such a line names after "in already:" (a named `.txt` file is a list
of such paths, one a line; a named folder holds such list files, one a part). With a CHECK_LIST (one path a line, relative to src/main/java), its files are copied in
all the same, so are all the stubs, and so are the tests in the folders of its files."""
import os, re, shutil, sys

base, dest_main, dest_stubs, dest_test = sys.argv[1:5]
readme = open(os.path.join(base, 'README.md'), encoding='utf-8').read()
block = readme.split('<!-- left-out:start -->', 1)[1].split('<!-- left-out:end -->', 1)[0]
left_out, brought_in = [], []
for path, rest in re.findall(r'^- `([^`]+)`(.*)$', block, re.M):
    left_out.append(path.strip('/'))
    if 'in already:' in rest:
        for p in re.findall(r'`([^`]+)`', rest.split('in already:', 1)[1]):
            if os.path.isdir(os.path.join(base, p)):  # a folder of list files (one a part)
                brought_in += [l.strip().replace('src/main/java/', '', 1) for f in sorted(os.listdir(os.path.join(base, p)))
                               if f.endswith('.txt') for l in open(os.path.join(base, p, f)) if l.strip()]
            elif p.endswith('.txt'):  # a list file: one path a line, relative to src/main/java
                brought_in += [l.strip().replace('src/main/java/', '', 1) for l in open(os.path.join(base, p)) if l.strip()]
            else:
                brought_in.append(p.strip('/'))
check = len(sys.argv) > 5 and sys.argv[5]
wanted = {os.path.normpath(l.strip()) for l in open(sys.argv[5]) if l.strip()} if check else set()
wanted_dirs = {os.path.dirname(w) for w in wanted}


def under(rel, paths):
    parts = rel.split('/')
    return any('/'.join(parts[:i]) in paths for i in range(1, len(parts) + 1))


left_out, brought_in = set(left_out), set(brought_in)


def copy(src, dest, keep):
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for d, _, names in os.walk(src):
        for n in names:
            rel = os.path.relpath(os.path.join(d, n), src)
            if keep(rel) or not under(rel, left_out) or under(rel, brought_in):
                os.makedirs(os.path.join(dest, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(d, n), os.path.join(dest, rel))


copy(os.path.join(base, 'src', 'main', 'java'), dest_main, lambda rel: rel in wanted)
copy(os.path.join(base, 'stubs'), dest_stubs, lambda rel: bool(check))
copy(os.path.join(base, 'src', 'test', 'java'), dest_test, lambda rel: os.path.dirname(rel) in wanted_dirs)
