#!/usr/bin/env python3
"""Adds files or folders of src/main/java to the staged build (both lists in pom.xml).
usage: python3 tools/stage.py app/ui/support app/drawable/DrawableUtils.java ...
kotlinc finds a Java source's package from its path below a source root, so a folder that holds .java
files is listed file by file in kotlinc's list (a folder of Kotlin files alone is listed as the folder)."""
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
pom = os.path.join(root, "pom.xml")
src = os.path.join(root, "src/main/java")
KT = "                <sourceDir>${project.basedir}/src/main/java/%s</sourceDir>\n"
JAVAC = "                <include>%s</include>\n"

def kotlinc_entries(path):
    full = os.path.join(src, path)
    if not os.path.isdir(full):
        return [path]
    files = [os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(full) for f in sorted(fs)
             if f.endswith((".kt", ".java"))]
    return sorted(files) if any(f.endswith(".java") for f in files) else [path]

def add(s, line, end):
    return s if line in s else s.replace(end, line + end)

s = open(pom).read()
paths = [p.rstrip("/").removeprefix("src/main/java/") for p in sys.argv[1:]]
if not paths:  # re-expand every staged folder that holds Java files
    paths = [p for p in re.findall(r"<sourceDir>\$\{project.basedir\}/src/main/java/([^<]+)</sourceDir>", s)
             if os.path.isdir(os.path.join(src, p))]
for path in paths:
    entries = kotlinc_entries(path)
    if entries != [path]:
        s = s.replace(KT % path, "")
    for e in entries:
        s = add(s, KT % e, "                <!-- END staged (kotlinc) -->")
    if os.path.isdir(os.path.join(src, path)):
        s = add(s, JAVAC % (path + "/**/*.java"), "                <!-- END staged (javac) -->")
    elif path.endswith(".java"):
        s = add(s, JAVAC % path, "                <!-- END staged (javac) -->")
open(pom, "w").write(s)
