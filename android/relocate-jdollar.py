#!/usr/bin/env python3
"""Moves desugar_jdk_libs' java.util.concurrent.ConcurrentHashMap (and its nested classes) into the
j$.util.concurrent package, as Android's L8 does when it desugars an app, by renaming the class
references in each class file's constant pool.
Usage: relocate-jdollar.py <desugar_jdk_libs.jar> <classes dir>"""
import struct, sys, zipfile, os

OLD, NEW = b'java/util/concurrent/ConcurrentHashMap', b'j$/util/concurrent/ConcurrentHashMap'
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def relocate(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, i, n = bytearray(data[:10]), 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + length].replace(OLD, NEW)
            out += bytes([1]) + struct.pack('>H', len(s)) + s
            i += 3 + length
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])

jar, dest = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(jar) as z:
    for name in z.namelist():
        if name.startswith(OLD.decode()) and name.endswith('.class'):
            target = os.path.join(dest, NEW.decode() + name[len(OLD):])
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(relocate(z.read(name)))
