#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes R.java
and target/resources.ap_ with Debian's aapt v1, and makes the TLS files that point the app at the
local site replacement (stubs/) and the signed update APKs it serves. Usage: prepare_android.py <basedir> <framework-res.apk>"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, 'target')
aars = os.path.join(target, 'aars')
res_out = os.path.join(target, 'aar-res')
HOSTS = ['bookstore.example', 'books.example', 'updates.example', 'store.example', 'shop.example',
         'portal.example', 'publisher.example']
LSTAR = '0x01010647'


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                tmp = os.path.join(target, 'tmp.jar')
                with open(tmp, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        # Kotlin finds a library's top-level functions through its .kotlin_module file.
                        if (entry.endswith('.class') and not entry.startswith('META-INF')) or \
                                entry.endswith('.kotlin_module'):
                            jar.extract(entry, dest)
                os.remove(tmp)


def jdk_tool(name, *args):
    """Runs a JDK tool (keytool, jarsigner) from JAVA_HOME, or from the PATH."""
    path = os.path.join(os.environ.get('JAVA_HOME', '/usr'), 'bin', name)
    subprocess.run([path if os.path.exists(path) else name] + list(args), check=True, capture_output=True)


def aar_package(z):
    manifest = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def rewrite_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)

    def dedupe(match):
        seen, out = set(), []
        for line in match.group(0).split('\n'):
            attr = re.search(r'<attr\b[^>]*name="([^"]+)"', line)
            if attr and line.strip().endswith('/>'):
                if attr.group(1) in seen:
                    continue
                seen.add(attr.group(1))
            out.append(line)
        return '\n'.join(out).replace('<attr name="android:lStar"/>', '<attr name="lStarAndroid"/>')
    text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, text, flags=re.S)
    if 'lStarAndroid' in text:
        text = text.replace('</resources>', '<attr name="lStarAndroid" format="float"/>\n</resources>')
    return text, macros


def copy_res(src, dest, macros_out):
    for folder in sorted(os.listdir(src)):
        api = re.search(r'-v(\d+)', folder)
        if api and int(api.group(1)) >= 30:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            os.makedirs(os.path.join(dest, folder), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copy(path, os.path.join(dest, folder, name))
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text, macros = rewrite_values(text)
                macros_out.update(macros)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
                text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
            open(os.path.join(dest, folder, name), 'w', encoding='utf-8').write(text)


def inline_macros(root, macros):
    for folder, _, files in os.walk(root):
        for name in files:
            if name.endswith('.xml'):
                path = os.path.join(folder, name)
                text = open(path, encoding='utf-8').read()
                new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
                if new != text:
                    open(path, 'w', encoding='utf-8').write(new)


def restore_lstar(r_java):
    """aapt v1 knows no android:lStar (API 31); give the styleables their android_lStar back."""
    text = open(r_java, encoding='utf-8').read()
    if 'lStarAndroid' not in text:
        return
    attr_id = re.search(r'public static (?:final )?int lStarAndroid\s*=\s*(0x[0-9a-f]+);', text).group(1)
    for name in set(re.findall(r'int (\w+)_lStarAndroid\s*=', text)):
        arr = re.search(r'(public static (?:final )?int\[\] %s\s*=\s*\{)([^}]*)(\};)' % name, text)
        values = [v.strip() for v in arr.group(2).split(',') if v.strip()]
        fields = dict((int(i), f) for f, i in re.findall(r'int (%s_\w+)\s*=\s*(\d+);' % name, text))
        entries = [(LSTAR if v == attr_id else v, fields.get(i)) for i, v in enumerate(values)]
        entries.sort(key=lambda e: int(e[0], 16))
        text = text[:arr.start()] + arr.group(1) + ', '.join(v for v, _ in entries) + arr.group(3) + text[arr.end():]
        for index, (_, field) in enumerate(entries):
            if field:
                text = re.sub(r'int %s\s*=\s*\d+;' % field, 'int %s=%d;' % (field, index), text)
        text = text.replace('%s_lStarAndroid' % name, '%s_android_lStar' % name)
    open(r_java, 'w', encoding='utf-8').write(text)


def make_tls():
    tls = os.path.join(target, 'stub-tls')
    server = os.path.join(tls, 'server.p12')
    if os.path.exists(server):
        return
    os.makedirs(tls, exist_ok=True)
    san = 'SAN=' + ','.join('dns:' + h for h in HOSTS) + ',ip:127.0.0.1'
    run = lambda *a: jdk_tool('keytool', *a)
    run('-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
        '-dname', 'CN=bookstore.example', '-ext', san, '-keystore', server, '-storetype', 'PKCS12',
        '-storepass', 'changeit', '-keypass', 'changeit')
    run('-exportcert', '-alias', 'stub', '-keystore', server, '-storepass', 'changeit',
        '-file', os.path.join(tls, 'server.crt'))
    run('-importcert', '-noprompt', '-alias', 'stub', '-file', os.path.join(tls, 'server.crt'),
        '-keystore', os.path.join(tls, 'truststore.p12'), '-storetype', 'PKCS12', '-storepass', 'changeit')
    with open(os.path.join(tls, 'hosts'), 'w') as f:
        f.write('127.0.0.1 ' + ' '.join(HOSTS) + '\n')


def make_update_apks():
    """The update APKs that the site replacement serves: the app's resources apk signed (v1) with the
    key of the installed app, and a copy signed with another key, as a forged update would be."""
    out = os.path.join(target, 'stub-apk')
    os.makedirs(out, exist_ok=True)
    app_key = os.path.join(out, 'app-signing.p12')
    if not os.path.exists(app_key):
        jdk_tool('keytool', '-genkeypair', '-alias', 'qualavo', '-keyalg', 'RSA', '-keysize', '2048',
            '-validity', '3650', '-dname', 'CN=Qualavo', '-keystore', app_key, '-storetype', 'PKCS12',
            '-storepass', 'changeit', '-keypass', 'changeit')
        jdk_tool('keytool', '-exportcert', '-alias', 'qualavo', '-keystore', app_key, '-storepass', 'changeit',
            '-file', os.path.join(out, 'app-signing.crt'))
    for name, store, alias in [('qualavo-1.1.apk', app_key, 'qualavo'),
                               ('other-signer.apk', os.path.join(target, 'stub-tls', 'server.p12'), 'stub')]:
        apk = os.path.join(out, name)
        shutil.copy(os.path.join(target, 'resources.ap_'), apk)
        jdk_tool('jarsigner', '-keystore', store, '-storepass', 'changeit', apk, alias)


def main():
    main_aars = sorted(os.listdir(os.path.join(aars, 'main')))
    marker = os.path.join(aars, 'unpacked')
    if not os.path.exists(marker):
        for name in main_aars:
            unpack_classes(os.path.join(aars, 'main', name), os.path.join(target, 'classes'))
        for name in sorted(os.listdir(os.path.join(aars, 'all'))):
            if name not in main_aars:
                unpack_classes(os.path.join(aars, 'all', name), os.path.join(target, 'test-classes'))
        open(marker, 'w').close()

    shutil.rmtree(res_out, ignore_errors=True)
    first = ['material', 'appcompat-1', 'appcompat-resources']
    ordered = sorted(main_aars, key=lambda n: (0 if any(n.startswith(f) for f in first) else
                                               2 if n.startswith('core-1') else 1, n))
    packages, res_dirs, macros = [], [], {}
    for name in ordered:
        with zipfile.ZipFile(os.path.join(aars, 'main', name)) as z:
            package = aar_package(z)
            if package not in packages and package != 'com.qualavo.app':
                packages.append(package)
            members = [m for m in z.namelist() if m.startswith('res/') and not m.endswith('/')]
            if not members:
                continue
            unpacked = os.path.join(target, 'tmp-res', name)
            for m in members:
                z.extract(m, unpacked)
        dest = os.path.join(res_out, name)
        copy_res(os.path.join(unpacked, 'res'), dest, macros)
        res_dirs.append(dest)
    shutil.rmtree(os.path.join(target, 'tmp-res'), ignore_errors=True)
    inline_macros(res_out, macros)

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', framework, '-J', gen, '--extra-packages', ':'.join(packages),
            '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    for folder, _, files in os.walk(gen):
        for name in files:
            restore_lstar(os.path.join(folder, name))
    make_tls()
    make_update_apks()


main()
