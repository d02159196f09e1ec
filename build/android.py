#!/usr/bin/env python3
"""The project's Android build step, run by Maven (exec-maven-plugin) in the initialize phase.

Maven puts no AAR on a class path, and Debian's aapt is what links resources here, so this step:
1. unpacks each AAR that Maven copied to target/aar (classes.jar and the jars under libs/) into
   target/classes, which is on the compile and test class path of kotlinc, javac and surefire;
2. copies each AAR's res/ to target/aar-res/<name>, rewriting the few XML forms that this aapt rejects;
3. links the app's res (src/main/res) with the libraries' res into target/app.ap_ (the apk Robolectric
   reads, see src/test/resources/com/android/tools/test_config.properties) and writes R.java for
   com.soldavo.android to target/generated-sources/r;
4. writes R.java for each library package from the ids aapt gave, restricted to the names in that
   library's R.txt (library classes read their own R, which an AAR's classes.jar does not hold).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aar')
CLASSES = os.path.join(TARGET, 'classes')
# ANDROID_OUT: link into another folder (a resource check beside a running build); classes stay as they are.
OUT = os.environ.get('ANDROID_OUT', TARGET)
RES = os.path.join(OUT, 'aar-res')
GEN = os.path.join(OUT, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Attributes newer than this aapt's framework that library styleables still read by index.
NEW_FRAMEWORK_ATTRS = {'lStar': 0x01010647}


def newer(src, dst):
    return not os.path.exists(dst) or os.path.getmtime(src) > os.path.getmtime(dst)


def unpack_classes(aar, zf):
    for name in zf.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            import io
            with zipfile.ZipFile(io.BytesIO(zf.read(name))) as jar:
                for entry in jar.namelist():
                    if entry.endswith('/') or entry.endswith('module-info.class') or (
                            entry.startswith('META-INF/') and not entry.endswith('.kotlin_module')):
                        continue
                    out = os.path.join(CLASSES, entry)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'wb') as f:
                        f.write(jar.read(entry))


def rewrite_xml(path, text):
    """The forms of library XML that aapt 10 rejects, written as it accepts them."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[A-Za-z]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[A-Za-z]+") format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+)</dimen>',
                  r'<item name="\1" type="dimen" format="float">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    if '/layout' in path or '/xml' in path or '/menu' in path:
        text = text.replace('"@id/', '"@+id/')
    return text


def copy_res(src, dst, macros):
    for dirpath, _, files in os.walk(src):
        folder = os.path.basename(dirpath)
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) > 30:
            continue
        for fn in files:
            s = os.path.join(dirpath, fn)
            d = os.path.join(dst, os.path.relpath(s, src))
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if fn.endswith('.xml'):
                text = open(s, encoding='utf-8').read()
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda mm: macros.get(mm.group(1), mm.group(0)), text)
                with open(d, 'w', encoding='utf-8') as f:
                    f.write(rewrite_xml(d, text))
            else:
                shutil.copyfile(s, d)


def read_macros(zf):
    macros = {}
    for name in zf.namelist():
        if name.startswith('res/values') and name.endswith('.xml'):
            for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', zf.read(name).decode('utf-8')):
                macros[k] = v.strip()
    return macros


def package_of(zf):
    manifest = zf.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def parse_symbols(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, names, symbols, out_dir):
    by_type = {}
    for rtype, name in names:
        by_type.setdefault(rtype, []).append(name)
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(by_type):
        lines.append('  public static final class %s {' % rtype)
        if rtype == 'styleable':
            lines += styleable_fields(sorted(set(by_type[rtype])), symbols)
        else:
            for name in sorted(set(by_type[rtype])):
                if (rtype, name) in symbols:
                    kind, value = symbols[(rtype, name)]
                    lines.append('    public static final %s %s = %s;' % (kind, name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(out_dir, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')


def styleable_fields(names, symbols):
    all_arrays = {n for (t, n), (kind, _) in symbols.items() if t == 'styleable' and kind == 'int[]'}
    owner = {}  # attr field -> the longest array name it extends

    def array_of(field):
        best = None
        for i in range(len(field)):
            if field[i] == '_' and field[:i] in all_arrays:
                best = field[:i]
        return best

    arrays = sorted(n for n in names if n in all_arrays)
    wanted = set(arrays)
    for n in names:
        if n not in all_arrays:
            a = array_of(n)
            if a in wanted:
                owner[n] = a
    lines = []
    for array in arrays:
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', symbols[('styleable', array)][1])]
        attrs = {}  # field -> attr id
        for n, a in owner.items():
            if a != array:
                continue
            if ('styleable', n) in symbols:
                attrs[n] = ids[int(symbols[('styleable', n)][1])]
            elif n[len(array) + 1:].startswith('android_') and n[len(array) + 9:] in NEW_FRAMEWORK_ATTRS:
                attrs[n] = NEW_FRAMEWORK_ATTRS[n[len(array) + 9:]]
        ids = sorted(set(ids) | set(attrs.values()))
        lines.append('    public static final int[] %s = { %s };' % (array, ', '.join('0x%08x' % i for i in ids)))
        for field, attr_id in sorted(attrs.items()):
            lines.append('    public static final int %s = %d;' % (field, ids.index(attr_id)))
    return lines


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(RES, exist_ok=True)
    libraries = []  # (package, res dir or None, R.txt names)
    for fn in sorted(os.listdir(AARS)):
        if not fn.endswith('.aar'):
            continue
        aar = os.path.join(AARS, fn)
        marker = os.path.join(RES, fn + '.done')
        res_dir = os.path.join(RES, fn[:-4])
        with zipfile.ZipFile(aar) as zf:
            package = package_of(zf)
            names = []
            if 'R.txt' in zf.namelist():
                for line in zf.read('R.txt').decode('utf-8').splitlines():
                    parts = line.split(None, 3)
                    if len(parts) == 4:
                        names.append((parts[1], parts[2]))
            if newer(aar, marker):
                if OUT == TARGET:
                    unpack_classes(aar, zf)
                shutil.rmtree(res_dir, ignore_errors=True)
                if any(n.startswith('res/') for n in zf.namelist()):
                    tmp = os.path.join(RES, 'tmp')
                    shutil.rmtree(tmp, ignore_errors=True)
                    zf.extractall(tmp, [n for n in zf.namelist() if n.startswith('res/')])
                    copy_res(os.path.join(tmp, 'res'), res_dir, read_macros(zf))
                    shutil.rmtree(tmp)
                open(marker, 'w').close()
        libraries.append((package, res_dir if os.path.isdir(res_dir) else None, names))

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols_dir = os.path.join(OUT, 'r-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res')]
    for _, res_dir, _ in libraries:
        if res_dir:
            cmd += ['-S', res_dir]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--auto-add-overlay', '--no-version-vectors', '--max-res-version', '30', '--min-sdk-version', '21',
            '--target-sdk-version', '34', '-I', FRAMEWORK, '-F', os.path.join(OUT, 'app.ap_'),
            '-J', GEN, '--output-text-symbols', symbols_dir]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit('aapt failed')
    symbols = parse_symbols(os.path.join(symbols_dir, 'R.txt'))
    by_package = {}
    for package, _, names in libraries:
        if names and package != 'com.soldavo.android':
            by_package.setdefault(package, set()).update(names)
    for package, names in by_package.items():
        write_r(package, names, symbols, GEN)


if __name__ == '__main__':
    main()
