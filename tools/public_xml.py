#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml from R.java, so that aapt gives each resource the id
R.java holds. Run from the project's root after adding a resource; only resources that res/
(or the number picker's res) defines are pinned."""
import glob, os, re, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
r_java = open(os.path.join(root, "src/main/java/com/evrirex/xinridemo/R.java"), encoding="utf-8").read()
res_dirs = [os.path.join(root, "src/main/res"), os.path.join(root, "target/deps/numberpicker/res")]

defined = set()
for d in res_dirs:
    for path in glob.glob(os.path.join(d, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.basename(path).split(".")[0]
        if folder != "values":
            defined.add((folder, name))
            if path.endswith(".xml"):
                for m in re.finditer(r'@\+id/(\w+)', open(path, encoding="utf-8").read()):
                    defined.add(("id", m.group(1)))
            continue
        if name == "public":
            continue
        text = open(path, encoding="utf-8").read()
        for m in re.finditer(r'<(string|color|dimen|style|attr|item|declare-styleable|string-array|array)\b([^>]*)>', text):
            tag, attrs = m.groups()
            name_m = re.search(r'name="([^"]+)"', attrs)
            if not name_m:
                continue
            kind = {"item": None, "string-array": "array", "declare-styleable": None}.get(tag, tag)
            if tag == "item":
                type_m = re.search(r'type="(\w+)"', attrs)
                kind = type_m.group(1) if type_m else None
            if kind:
                defined.add((kind, name_m.group(1).replace(".", "_")))
        for m in re.finditer(r'<attr name="(\w+)"', text):
            defined.add(("attr", m.group(1)))

names = {}
for d in res_dirs:
    for path in glob.glob(os.path.join(d, "values*", "*.xml")):
        for m in re.finditer(r'<style name="([^"]+)"', open(path, encoding="utf-8").read()):
            names[("style", m.group(1).replace(".", "_"))] = m.group(1)

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by tools/public_xml.py from R.java: do not edit by hand -->", "<resources>"]
for cls in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    kind, body = cls.groups()
    if kind == "styleable":
        continue
    for name, value in re.findall(r'public static final int (\w+) = (\d+);', body):
        if (kind, name) in defined:
            lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, names.get((kind, name), name), int(value)))
            if kind == "id":  # aapt pins an id only where a values file declares it
                lines.append('    <item type="id" name="%s" />' % name)
lines.append("</resources>")
open(os.path.join(root, "src/main/res/values/public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
print("pinned %d resources" % sum("<public" in l for l in lines), file=sys.stderr)
