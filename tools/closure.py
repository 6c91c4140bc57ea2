#!/usr/bin/env python3
"""Usage: tools/closure.py FILE...   (run from the project root)
Prints the own source files (src/main/java/...) that FILE... need, transitively: ../shared/deps.py's closure
(imports and same-package class names) plus what it does not see: the file that an import names, and the files of Kotlin top-level functions and
properties (imported by name, used in the same package, or reached from Java through their file class, e.g.
FooKt) and the ButterKnife bindings (Foo_ViewBinding) of its classes, until nothing new is found. A guide for check runs and for the start's file list; the compiler decides."""
import os, re, subprocess, sys

ROOT = 'src/main/java'
facades = {}  # package -> {file class name: file}
names_in_pkg = {}  # package -> {top-level fun/val/var name: files declaring it}
for d, _, files in os.walk(ROOT):
    for n in files:
        if not n.endswith('.kt'):
            continue
        path = os.path.join(d, n)
        text = open(path, encoding='utf-8', errors='ignore').read()
        m = re.search(r'^package\s+([\w.]+)', text, re.M)
        pkg = m.group(1) if m else ''
        jvm = re.search(r'@file:JvmName\("(\w+)"\)', text)
        facades.setdefault(pkg, {})[jvm.group(1) if jvm else n[:-3] + 'Kt'] = path
        for m in re.finditer(r'^(?:(?:public|internal|inline|private|const|@JvmField|@JvmStatic|operator|infix)\s+)*'
                             r'(?:fun|val|var)\s+(?:<[^>]*>\s*)?(?:[\w.<>?, *]+\.)?(\w+)', text, re.M):
            names_in_pkg.setdefault(pkg, {}).setdefault(m.group(1), set()).add(path)


def deps_closure(files):
    out = subprocess.run([sys.executable, '../shared/deps.py', 'closure'] + sorted(files),
                         capture_output=True, text=True).stdout
    return {l for l in out.split('\n') if l.startswith(ROOT + '/')}


def extras(path):
    text = open(path, encoding='utf-8', errors='ignore').read()
    m = re.search(r'^package\s+([\w.]+)', text, re.M)
    pkg = m.group(1) if m else ''
    found = set()
    imported = re.findall(r'^import\s+([\w.]+)', text, re.M)
    for imp in imported:
        p, _, name = imp.rpartition('.')
        found |= names_in_pkg.get(p, {}).get(name, set())
        if name in facades.get(p, {}):
            found.add(facades[p][name])
        for ext in ('.kt', '.java'):
            direct = os.path.join(ROOT, imp.replace('.', '/') + ext)
            if os.path.exists(direct):
                found.add(direct)
    words = set(re.findall(r'\b\w+\b', text))
    for name, files in names_in_pkg.get(pkg, {}).items():
        if name in words:
            found |= files
    for name, f in facades.get(pkg, {}).items():
        if name in words:
            found.add(f)
    # ButterKnife finds a class's binding by its name (Foo_ViewBinding), which no source names
    for name in re.findall(r'^(?:public\s+|open\s+|abstract\s+|internal\s+|final\s+)*class\s+(\w+)', text, re.M):
        binding = os.path.join(os.path.dirname(path), name + '_ViewBinding.java')
        if os.path.exists(binding):
            found.add(binding)
    return found - {path}


seeds = set(sys.argv[1:])
files = deps_closure(seeds)
seen = set()
while True:
    new = set()
    for f in files - seen:
        new |= extras(f)
    seen |= files
    new -= files
    if not new:
        break
    seeds |= new
    files = deps_closure(seeds)
print('\n'.join(sorted(files)))
