#!/usr/bin/env python3
"""For each framework attribute that strip-new-attrs.py dropped from a declare-styleable (the API 29
framework lacks it, e.g. android:lStar), adds R.styleable.X_android_Y to the generated R classes
with the index of X_Y, the library's own attribute of the same name, so the libraries' code that reads
it finds the field and gets that attribute's value."""
import os, re, sys

dropped_file, rdir = sys.argv[1], sys.argv[2]
dropped = [l.strip() for l in open(dropped_file) if l.strip()]
for dirpath, _, names in os.walk(rdir):
    for n in names:
        if n != 'R.java':
            continue
        p = os.path.join(dirpath, n)
        text = open(p, encoding='utf-8').read()
        m = re.search(r'public static final class styleable \{', text)
        if not m:
            continue
        have = dict(re.findall(r'public static final int (\w+)\s*=\s*(\w+);', text))
        extra = []
        for field in sorted(have):
            for attr in dropped:
                if field.endswith('_' + attr) and not field.endswith('_android_' + attr):
                    alias = field[:-len(attr)] + 'android_' + attr
                    if alias not in have:
                        extra.append(f'        public static final int {alias}={have[field]};\n')
        if extra:
            text = text[:m.end()] + '\n' + ''.join(extra) + text[m.end():]
            open(p, 'w', encoding='utf-8').write(text)
