// The Android part of the Maven build, run by gmavenplus at generate-sources (project, session, log bound):
// 1. unpacks each AAR and puts its classes.jar on the class path in place of the .aar;
// 2. copies the parts of src/main/java that are in the build (-Dareas / -Dexcluded) to selected-src;
// 3. turns src/main/aidl into Java with Debian's aidl;
// 4. links src/main/res with the AARs' res (a copy rewritten for aapt 1) with Debian's aapt, writing the
//    R classes the tree lacks and the resource table that Robolectric loads (test_config.properties).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.util.zip.ZipFile

def prop = { String k -> session.userProperties.getProperty(k) ?: project.properties.getProperty(k) ?: '' }
File base = project.basedir
File out = new File(project.build.directory)
File gen = new File(out, 'generated-sources')
String frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
// Packages whose R.java the tree holds: aapt must not write them.
def ownR = ['com.sap.cloud.mobile.foundation', 'com.sap.cloud.mobile.foundation.app.security',
            'com.sap.cloud.mobile.onboarding.utility', 'com.sap.btp.mobile', 'com.sap.appgyver.standalone.release',
            'ui.photoeditor', 'com.google.android.play.corecommon'] as Set
// R packages of the project that aapt writes (fiori is the custom package).
def projectR = ['com.sap.cloud.mobile.fiori.theme', 'com.sap.cloud.mobile.flowv2', 'com.sap.cloud.mobile.onboarding',
                'com.sap.cloud.mobile.onboarding.qrcodereader.google', 'com.sap.cloud.mobile.permission.request.tracker',
                'com.sap.cloud.mobile.privacy']

def run = { List cmd ->
    def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
    String text = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n" + text)
    text
}
def unzip = { File zip, File dest ->
    def zf = new ZipFile(zip)
    zf.entries().each { e ->
        File f = new File(dest, e.name)
        if (e.directory) { f.mkdirs(); return }
        f.parentFile.mkdirs()
        f.withOutputStream { o -> o << zf.getInputStream(e) }
    }
    zf.close()
}

// 1. AARs
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
def aars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(out, "aars/${a.groupId}_${a.artifactId}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    String pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    aars << [artifact: a, dir: dir, pkg: pkg]
    File classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
}

// 2. The parts of the sources in the build
def areas = prop('areas').split(',')*.trim().findAll { it }
def excluded = prop('excluded').split(',')*.trim().findAll { it }
File src = new File(base, 'src/main/java')
File selected = new File(out, 'selected-src')
selected.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (areas.any { rel.startsWith(it) } && !excluded.any { rel.startsWith(it) }) {
        File t = new File(selected, rel)
        t.parentFile.mkdirs()
        t.bytes = f.bytes
    }
}
// The compass module comes from the npm package react-native-simple-compass (its own copy of the package
// class stays out: the project holds RNSimpleCompassPackage).
if (areas.any { 'com/reactlibrary/'.startsWith(it) || it.startsWith('com/reactlibrary') }) {
    File compass = new File(base, 'node_modules/react-native-simple-compass/android/src/main/java/com/reactlibrary/RNSimpleCompassModule.java')
    if (!compass.exists()) run(['npm', 'ci', '--ignore-scripts', '--no-audit', '--no-fund', '--prefix', base.path])
    File t = new File(selected, 'com/reactlibrary/RNSimpleCompassModule.java')
    t.parentFile.mkdirs()
    t.bytes = compass.bytes
}
File stubs = new File(base, 'stubs/src/main/java')
if (stubs.exists()) project.addCompileSourceRoot(stubs.path)

// 3. AIDL
File aidlSrc = new File(base, 'src/main/aidl')
if (aidlSrc.exists()) {
    File aidlOut = new File(gen, 'aidl')
    aidlSrc.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name.endsWith('.aidl')) run(['aidl', "-I${aidlSrc.path}", "-o${aidlOut.path}", f.path])
    }
    project.addCompileSourceRoot(aidlOut.path)
}

// 4. Resources
File fwAttrsFile = new File(out, 'framework-attrs.txt')
if (!fwAttrsFile.exists()) {
    def names = (run(['aapt', 'd', 'resources', frameworkRes]) =~ /android:attr\/(\w+)/).collect { it[1] } as TreeSet
    fwAttrsFile.text = names.join('\n')
}
Set<String> fwAttrs = fwAttrsFile.readLines() as Set
def resDirs = []
File aarRes = new File(out, 'aar-res')
def withRes = aars.findAll { new File(it.dir, 'res').exists() }
def macros = [:]
withRes.each { aar ->
    new File(aar.dir, 'res').eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.parentFile.name.startsWith('values')) {
            (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
        }
    }
}
def unknownAndroidAttr = { String name -> !fwAttrs.contains(name) }
def rewrite = { String text, boolean values ->
    text = text.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all }
    if (values) {
        text = text.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
        text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        text = text.replaceAll(/<id name="([^"]+)">\s*<\/id>/, '<item type="id" name="$1"/>')
        text = text.replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item name="$1" type="dimen">$2</item>')
        text = text.replaceAll(/(?s)<overlayable.*?<\/overlayable>/, '')
        text = text.replaceAll(/(?s)<staging-public-group.*?<\/staging-public-group>/, '')
        text = text.replaceAll(/<attr(\s[^>]*?)name="android:(\w+)"([^>]*?)(\/?)>/) { all, pre, n, rest, close ->
            if (unknownAndroidAttr(n)) return close ? '' : all  // an open form is rare
            "<attr name=\"android:${n}\"${(pre + rest).replaceAll(/\s*format="[^"]*"/, '').replaceAll(/\s+$/, '')}${close}>"
        }
        text = text.replaceAll(/(?s)<item name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> unknownAndroidAttr(n) ? '' : all }
    } else {
        text = text.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> unknownAndroidAttr(n) ? '' : all }
        text = text.replace('"@id/', '"@+id/')
    }
    text
}
withRes.each { aar ->
    File dest = new File(aarRes, aar.dir.name)
    File marker = new File(dest, '.done')
    if (!marker.exists()) {
        dest.deleteDir()
        File res = new File(aar.dir, 'res')
        res.eachFile(groovy.io.FileType.DIRECTORIES) { d ->
            def v = (d.name =~ /-v(\d+)$/)
            if (v.find() && (v.group(1) as int) >= 30) return
            File td = new File(dest, "res/${d.name}")
            td.mkdirs()
            d.eachFile(groovy.io.FileType.FILES) { f ->
                File t = new File(td, f.name)
                if (f.name.endsWith('.xml')) t.text = rewrite(f.text, d.name.startsWith('values'))
                else t.bytes = f.bytes
            }
        }
        new File(dest, 'res').mkdirs()
        marker.text = 'ok'
    }
    resDirs << new File(dest, 'res')
}
File rOut = new File(gen, 'r')
File ownRes = prop('resDir') ? new File(prop('resDir')) : new File(base, 'src/main/res')
File manifest = new File(base, 'src/main/AndroidManifest.xml')
// aapt runs again only when the project's res or manifest changed
def inputs = [manifest] + (ownRes.exists() ? ownRes.listFiles().collectMany { it.listFiles() as List } : [])
String sig = inputs.collect { "${it.path}:${it.lastModified()}:${it.length()}" }.sort().join('\n')
File sigFile = new File(out, 'aapt.sig')
File apk = new File(out, 'resources.ap_')
boolean upToDate = sigFile.exists() && sigFile.text == sig && rOut.exists()
if (!upToDate) {
    rOut.deleteDir()
    rOut.mkdirs()
    def extra = (projectR + withRes.collect { it.pkg }).unique().findAll { !ownR.contains(it) && it != 'com.sap.cloud.mobile.fiori' }
    def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-m',
               '-M', manifest.path,
               '-I', frameworkRes, '-J', rOut.path, '-F', apk.path,
               '--custom-package', 'com.sap.cloud.mobile.fiori', '--extra-packages', extra.join(':')]
    if (ownRes.exists()) cmd += ['-S', ownRes.path]
    resDirs.each { cmd += ['-S', it.path] }
    run(cmd)

    // Each AAR package's R keeps only the fields its R.txt names; framework attributes that aapt 1 cannot link
    // (android:lStar ...) are put back into the styleables from R.txt.
    withRes.each { aar ->
        File rTxt = new File(aar.dir, 'R.txt')
        File rJava = new File(rOut, aar.pkg.replace('.', '/') + '/R.java')
        if (!rTxt.exists() || !rJava.exists() || ownR.contains(aar.pkg) || projectR.contains(aar.pkg)) return
        def wanted = [:].withDefault { [] as Set }
        def txtArrays = [:]
        rTxt.eachLine { l ->
            def m = l =~ /^(int\[\]|int) (\w+) (\w+) (.*)$/
            if (!m.find()) return
            wanted[m.group(2)] << m.group(3)
            if (m.group(1) == 'int[]') txtArrays[m.group(3)] = m.group(4).replaceAll(/[{}\s]/, '').split(',').findAll { it }
        }
        // parse the generated R
        def fields = [:].withDefault { [:] }
        String type = null
        rJava.eachLine { l ->
            def c = l =~ /public static final class (\w+)/
            if (c.find()) { type = c.group(1); return }
            def f = l =~ /public static final (int\[\]|int) (\w+)\s*=\s*(.*?);?\s*$/
            if (f.find() && type) fields[type][f.group(2)] = f.group(3)
        }
        // styleables: rebuild each from its R.txt entries (the index lines follow their array's line)
        def arrays = [:]
        def indexLines = [:].withDefault { [] }
        String current = null
        rTxt.eachLine { l ->
            def a = l =~ /^int\[\] styleable (\w+) /
            if (a.find()) { current = a.group(1); return }
            def m = l =~ /^int styleable (\w+) (\d+)$/
            if (m.find() && current && m.group(1).startsWith(current + '_')) indexLines[current] << [m.group(1).substring(current.length() + 1), m.group(2) as int]
        }
        txtArrays.each { name, txtIds ->
            def entries = [:]  // attr name -> id
            indexLines[name].each { attr, i ->
                if (attr.startsWith('android_')) entries[attr] = Long.decode(txtIds[i])
                else if (fields['attr'][attr] != null) entries[attr] = Long.decode(fields['attr'][attr])
            }
            arrays[name] = entries.entrySet().sort { it.value }
        }
        def sb = new StringBuilder("/* AUTO-GENERATED by aapt, filtered to R.txt by build/android.groovy */\npackage ${aar.pkg};\n\npublic final class R {\n")
        fields.each { t, fs ->
            if (!wanted.containsKey(t)) return
            sb << "  public static final class ${t} {\n"
            if (t == 'styleable') {
                arrays.each { name, sorted ->
                    sb << "    public static final int[] ${name} = { ${sorted.collect { String.format('0x%08x', it.value) }.join(', ')} };\n"
                    sorted.eachWithIndex { e, i -> sb << "    public static final int ${name}_${e.key} = ${i};\n" }
                }
            } else {
                fs.each { n, v -> if (wanted[t].contains(n)) sb << "    public static final int ${n} = ${v};\n" }
            }
            sb << "  }\n"
        }
        sb << "}\n"
        rJava.text = sb.toString()
    }
    sigFile.text = sig
}
project.addCompileSourceRoot(rOut.path)

File testConfigDir = new File(out, 'generated-test-resources')
File testConfig = new File(testConfigDir, 'com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_resource_apk=${apk.absolutePath}\n" +
        "android_merged_manifest=${manifest.absolutePath}\n" +
        "android_custom_package=com.sap.appgyver.standalone.release\n"
def r = new Resource()
r.directory = testConfigDir.path
project.addTestResource(r)
log.info("android.groovy: ${aars.size()} AARs, ${resDirs.size()} with res, aapt ${upToDate ? 'up to date' : 'run'}, areas ${areas}")
