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
    if os.path.isdir(os.path.join(os.path.dirname(pom), "src/main/java", path)):
        inc = path + "/**/*.java"
    elif path.endswith(".java"):
        inc = path
    else:
        continue
    line = "                <include>%s</include>\n" % inc
    if line not in s:
        s = s.replace("                <!-- END staged (javac) -->", line + "                <!-- END staged (javac) -->")
open(pom, "w").write(s)
