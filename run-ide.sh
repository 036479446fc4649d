#!/usr/bin/env bash
# Builds the plug-in, assembles the Eclipse 4.31 IDE from Maven Central under ide/, starts the stand-in
# integration server on a free loopback port and launches the workbench with the plug-in on $DISPLAY.
# Usage: ./run-ide.sh [workspace folder]   (default: ide/workspace)
# IDE_DIR and BUILD_DIR (default ide/ and target/) let several IDEs run side by side.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
workspace=$(realpath -m "${1:-ide/workspace}")
ide=$(realpath -m "${IDE_DIR:-$root/ide}")
build=$(realpath -m "${BUILD_DIR:-$root/target}")
plugins=$ide/plugins

mvn -q -DskipTests -DbuildDir="$build" package
rm -rf "$plugins" "$ide/configuration"
mkdir -p "$plugins" "$ide/configuration" "$workspace"
mvn -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$plugins"
rm -f "$plugins"/slf4j-api-*.jar
cp "$build"/io.toro.coder.gloop.apidesign.ui-*.jar "$plugins/"

# Jars that are no OSGi bundles on Maven Central become bundles; config.ini lists every bundle.
python3 - "$plugins" "$ide/configuration/config.ini" <<'PY'
import glob, os, re, sys, zipfile
plugins, ini = sys.argv[1], sys.argv[2]

def headers(jar):
    with zipfile.ZipFile(jar) as z:
        text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace') if 'META-INF/MANIFEST.MF' in z.namelist() else ''
    return dict(re.findall(r'^([\w-]+): (.*)$', re.sub(r'\r?\n ', '', text), re.M))

def manifest(fields):
    out = []
    for k, v in fields:
        line = (k + ': ' + v).encode()
        out.append(line[:72])
        out += [b' ' + line[i:i + 71] for i in range(72, len(line), 71)]
    return b'\r\n'.join(out) + b'\r\n\r\n'

def bundle(name, version, jars, exports=None):
    packages, entries = set(), {}
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for n in z.namelist():
                if (n.endswith('/') or n == 'module-info.class'  # Lucene finds its codecs in META-INF/services
                        or n.upper().startswith('META-INF/') and not n.startswith('META-INF/services/')):
                    continue
                entries.setdefault(n, z.read(n))
                if n.endswith('.class'):
                    packages.add(os.path.dirname(n).replace('/', '.'))
        os.remove(jar)
    exports = exports or ','.join('%s;version="%s"' % (p, version) for p in sorted(packages))
    with zipfile.ZipFile(os.path.join(plugins, '%s_%s.jar' % (name, version)), 'w', zipfile.ZIP_DEFLATED) as z:
        z.writestr('META-INF/MANIFEST.MF', manifest([('Manifest-Version', '1.0'), ('Bundle-ManifestVersion', '2'),
            ('Bundle-SymbolicName', name), ('Bundle-Version', version), ('Export-Package', exports),
            ('DynamicImport-Package', '*')]))
        for n, data in entries.items():
            z.writestr(n, data)

batik = glob.glob(plugins + '/batik-*.jar') + glob.glob(plugins + '/xmlgraphics-commons*.jar')
bundle('org.apache.batik.css', '1.17.0', batik)
for jxpath in glob.glob(plugins + '/commons-jxpath-*.jar'):
    bundle('org.apache.commons.jxpath', '1.3.0', [jxpath], headers(jxpath).get('Export-Package'))
for lucene in glob.glob(plugins + '/lucene-*.jar'):  # help.base requires org.apache.lucene.core etc.
    name, version = re.match(r'lucene-(.+)-([\d.]+)\.jar$', os.path.basename(lucene)).groups()
    bundle('org.apache.lucene.' + name, version, [lucene])

start = {'org.apache.felix.scr': '@1:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
entries, osgi = [], None
for jar in sorted(glob.glob(plugins + '/*.jar')):
    name = headers(jar).get('Bundle-SymbolicName', '').split(';')[0].strip()
    if not name:
        continue  # a plain jar: not a bundle
    if name == 'org.eclipse.osgi':
        osgi = jar
        continue
    entries.append('reference:file:%s%s' % (jar, start.get(name, '')))
with open(ini, 'w') as f:
    f.write('osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n'
            % ','.join(entries))
PY
ln -sf "$(ls "$plugins"/org.eclipse.osgi-3*.jar)" "$ide/org.eclipse.osgi.jar"
# The Equinox launcher ends the JVM after File > Exit (org.eclipse.osgi's own main keeps it up: osgi.noShutdown).
mvn -q dependency:copy -Dartifact=org.eclipse.platform:org.eclipse.equinox.launcher:1.6.700 -Dmdep.stripVersion -DoutputDirectory="$ide"

# The stand-in integration server (stubs/io/toro/integrate/standin) on a free loopback port.
java -cp "$build/classes:$plugins/*" io.toro.integrate.standin.StandInIntegrateServer 0 "$workspace" > "$ide/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q '^Listening on ' "$ide/server.log" && break; sleep 0.2; done
url=$(sed -n 's/^Listening on //p' "$ide/server.log" | head -1)
[ -n "$url" ] || { cat "$ide/server.log"; exit 1; }
echo "Stand-in integration server: $url"

java -Dio.toro.coder.integrate.url="$url" -Dosgi.framework="file:$ide/org.eclipse.osgi.jar" \
  -jar "$ide/org.eclipse.equinox.launcher.jar" \
  -configuration "$ide/configuration" -data "$workspace" -consoleLog -nosplash
