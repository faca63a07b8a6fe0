#!/usr/bin/env python3
"""Pins the ids of the hand-written src/main/java/com/jallalio/unleashed/R.java (drawables, fonts):
writes OUT/values/public.xml with a <public> entry for each of its resources that one of the given
res/ folders holds, so aapt gives them the same ids."""
import os, re, sys

rjava, out, resdirs = sys.argv[1], sys.argv[2], sys.argv[3:]
have = set()
for res in resdirs:
    if not os.path.isdir(res):
        continue
    for sub in os.listdir(res):
        typ = sub.split('-')[0]
        path = os.path.join(res, sub)
        if typ == 'values':
            for n in os.listdir(path):
                with open(os.path.join(path, n), encoding='utf-8') as f:
                    text = f.read()
                for t, name in re.findall(r'<(drawable|item type="drawable")[^>]*name="([^"]+)"', text):
                    have.add(('drawable', name))
        else:
            for n in os.listdir(path):
                have.add((typ, n.split('.')[0]))
lines = []
typ = None
with open(rjava, encoding='utf-8') as f:
    for line in f:
        m = re.search(r'class (\w+)', line)
        if m:
            typ = m.group(1)
            continue
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+)', line)
        if m and (typ, m.group(1)) in have:
            lines.append(f'    <public type="{typ}" name="{m.group(1)}" id="{m.group(2)}" />')
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n')
