#!/usr/bin/env python3
"""Makes the libraries' res/ linkable by Debian's aapt (API 29, aapt1): drops the uses of framework
attributes that its framework-res.apk lacks (XML attributes, style items, declare-styleable entries),
writes <id> as <item type="id"> and @id as @+id, writes fraction dimens as items, drops formats given to framework attributes, and expands aapt2's
<macro> values where they are used."""
import os, re, subprocess, sys

FW = '/usr/share/android-framework-res/framework-res.apk'
dump = subprocess.run(['aapt', 'd', 'resources', FW], capture_output=True, text=True).stdout
known = set(re.findall(r'android:attr/([A-Za-z_0-9]+)', dump))


dropped = set()


def drop_styleable_attr(m):
    if m.group(2) in known:
        return re.sub(r'\s*format="[^"]*"', '', m.group(0))
    dropped.add(m.group(2))
    return ''


def fix(text):
    text = re.sub(r'\s+android:([A-Za-z_0-9]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    text = re.sub(r'<item name="android:([A-Za-z_0-9]+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text, flags=re.S)
    text = re.sub(r'<item name="android:([A-Za-z_0-9]+)"[^>]*/>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    text = re.sub(r'<attr ([^>]*)name="android:([A-Za-z_0-9]+)"([^>]*)/>', drop_styleable_attr, text)
    text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]*)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]*)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r'="@id/', '="@+id/', text)
    text = re.sub(r'<macro name="[^"]*">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'@macro/([A-Za-z_0-9]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


macros = {}
for dirpath, _, names in os.walk(sys.argv[1]):
    for n in names:
        if n.endswith('.xml'):
            with open(os.path.join(dirpath, n), encoding='utf-8') as f:
                macros.update(re.findall(r'<macro name="([^"]*)">(.*?)</macro>', f.read(), flags=re.S))
for _ in range(3):
    macros = {k: re.sub(r'@macro/([A-Za-z_0-9]+)', lambda m: macros.get(m.group(1), m.group(0)), v.strip())
              for k, v in macros.items()}


for dirpath, _, names in os.walk(sys.argv[1]):
    for n in names:
        if n.endswith('.xml'):
            p = os.path.join(dirpath, n)
            with open(p, encoding='utf-8') as f:
                t = f.read()
            t2 = fix(t)
            if t2 != t:
                with open(p, 'w', encoding='utf-8') as f:
                    f.write(t2)

# The libraries' code still reads R.styleable.X_android_Y for the attributes dropped above:
# build/alias-dropped-attrs.py gives those fields the index of the library's own attribute Y.
with open(os.path.join(sys.argv[1], 'dropped-attrs.txt'), 'w') as f:
    f.write('\n'.join(sorted(dropped)) + '\n')
