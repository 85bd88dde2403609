#!/usr/bin/env python3
"""Android resource + AAR preparation step, run by Maven (exec-maven-plugin, phase generate-sources).

usage: android_prepare.py BASEDIR FRAMEWORK_APK PACKAGE

1. unzips every target/aars/*.aar (main) and target/test-aars/*.aar (test) into target/aar/NAME/
2. down-levels their res/ with fixres.py (aapt2-only syntax that Debian's aapt v1 rejects)
3. copies each AAR's classes.jar (+ libs/*.jar) content into target/classes (main) or target/test-classes (test)
   -- Maven never puts an AAR on a class path, but target/classes is on every class path
4. runs aapt v1: R.java for PACKAGE and every library package -> target/generated-sources/r,
   binary resource table + compiled manifest -> target/app-res.apk
5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources mode)
"""
import os, sys, zipfile, shutil, subprocess, re, glob
base, framework, package = sys.argv[1], sys.argv[2], sys.argv[3]
T = os.path.join(base, 'target')
AAR = os.path.join(T, 'aar'); GEN = os.path.join(T, 'generated-sources', 'r')
HERE = os.path.dirname(os.path.abspath(__file__))

def newest(*paths):
    m = 0
    for p in paths:
        for dp, dn, fn in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in fn:
                q = os.path.join(dp, f)
                if os.path.exists(q): m = max(m, os.path.getmtime(q))
    return m

# Up to date: nothing in the inputs changed since the last run (its stamp is written last).
STAMP = os.path.join(T, 'android_prepare.stamp')
inputs = [os.path.join(base, 'src', 'main', x) for x in ('res', 'assets', 'AndroidManifest.xml')] + \
         [os.path.join(T, 'aars'), os.path.join(T, 'test-aars'), os.path.abspath(__file__), os.path.join(HERE, 'fixres.py')]
if os.path.exists(STAMP) and os.path.getmtime(STAMP) >= newest(*inputs) and os.path.isdir(os.path.join(T, 'classes', 'androidx')):
    print('android_prepare: up to date'); sys.exit(0)
shutil.rmtree(AAR, ignore_errors=True); shutil.rmtree(GEN, ignore_errors=True)
os.makedirs(AAR); os.makedirs(GEN)

def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/') or n == 'module-info.class':
                continue
            p = os.path.join(dest, n); os.makedirs(os.path.dirname(p), exist_ok=True)
            with z.open(n) as src, open(p, 'wb') as dst: shutil.copyfileobj(src, dst)

res_dirs, packages = [], []
for scope, srcdir, classes in (('main', 'aars', 'classes'), ('test', 'test-aars', 'test-classes')):
    for aar in sorted(glob.glob(os.path.join(T, srcdir, '*.aar'))):
        name = os.path.basename(aar)[:-4]; d = os.path.join(AAR, name)
        with zipfile.ZipFile(aar) as z: z.extractall(d)
        for j in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
            if os.path.exists(j): extract_jar(j, os.path.join(T, classes))
        if scope != 'main': continue
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
            res_dirs.append(res); packages.append(m.group(1))
subprocess.run([sys.executable, os.path.join(HERE, 'fixres.py')] + res_dirs, check=True)

manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
app_res = os.path.join(base, 'src', 'main', 'res')
assets = os.path.join(base, 'src', 'main', 'assets')
apk = os.path.join(T, 'app-res.apk')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework]
if os.path.isdir(app_res): cmd += ['-S', app_res]          # first -S wins (app overrides libraries)
for r in res_dirs: cmd += ['-S', r]
if os.path.isdir(assets): cmd += ['-A', assets]
# androidx.recyclerview.R is checked in (src/main/java), with its dimen and id values pinned by res/values/public.xml
extra = [p for p in dict.fromkeys(packages) if p not in (package, 'androidx.recyclerview')]
if extra: cmd += ['--extra-packages', ':'.join(extra)]
cmd += ['-J', GEN, '-F', apk]
r = subprocess.run(cmd, capture_output=True, text=True)
sys.stdout.write(r.stdout); sys.stderr.write(r.stderr)
if r.returncode: sys.exit('aapt failed (%d)' % r.returncode)

props = os.path.join(T, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(props), exist_ok=True)
with open(props, 'w') as f:
    f.write('android_merged_manifest=%s\n' % manifest)
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_custom_package=%s\n' % package)
open(STAMP, 'w').close()
print('android_prepare: %d AARs with resources, R for %d packages, %s' % (len(res_dirs), len(extra) + 1, apk))
