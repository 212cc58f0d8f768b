#!/usr/bin/env python3
"""Adds files or folders of src/main/java to the staged build (both lists in pom.xml).
usage: python3 tools/stage.py app/ui/support app/drawable/DrawableUtils.java ..."""
import os, sys
pom = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "pom.xml")
s = open(pom).read()
for path in sys.argv[1:]:
    path = path.rstrip("/").removeprefix("src/main/java/")
    kt = "                <sourceDir>${project.basedir}/src/main/java/%s</sourceDir>\n" % path
    if kt not in s:
        s = s.replace("                <!-- END staged (kotlinc) -->", kt + "                <!-- END staged (kotlinc) -->")
    folder = os.path.join(os.path.dirname(pom), "src/main/java", path)
    if os.path.isdir(folder):
        # kotlinc finds Java classes only through file entries (a folder entry is taken as a package root)
        for root, _, files in sorted(os.walk(folder)):
            for f in sorted(files):
                if f.endswith(".java"):
                    rel = os.path.relpath(os.path.join(root, f), os.path.join(os.path.dirname(pom), "src/main/java"))
                    jl = "                <sourceDir>${project.basedir}/src/main/java/%s</sourceDir>\n" % rel
                    if jl not in s:
                        s = s.replace("                <!-- END staged (kotlinc) -->", jl + "                <!-- END staged (kotlinc) -->")
        inc = path + "/**/*.java"
    elif path.endswith(".java"):
        inc = path
    else:
        continue
    line = "                <include>%s</include>\n" % inc
    if line not in s:
        s = s.replace("                <!-- END staged (javac) -->", line + "                <!-- END staged (javac) -->")
open(pom, "w").write(s)
