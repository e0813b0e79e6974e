#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars, and its classes
   (classes.jar and libs/*.jar) into target/classes, where javac, kotlinc and the tests see them;
   the test-only AARs in target/test-aars go to target/test-classes.
2. Runs Debian's aapt over src/main/res and every AAR's res: R classes for the app's package and
   every package named below or by an AAR go to target/generated-sources/r, the resources to
   target/resources.ap_.
3. Writes the test resource com/android/tools/test_config.properties that Robolectric reads.
4. Lays the sources that the pom's maven-compiler-plugin excludes leave in the build out under
   target/sources (links), the build's source folder, so that kotlinc compiles and sees the same
   files as javac.
"""
import fnmatch
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
SRC = os.path.join(BASE, "src", "main")
JAVA = os.path.join(SRC, "java")
APP_PACKAGE = "com.uc.vidchat"
# Packages of the project's own code whose R class the code imports.
OWN_PACKAGES = [
    "com.garbeto.media", "com.uc.base.push.business", "com.uc.base.share", "com.uc.framework",
    "cn.uc.com.pushchannel.core", "cn.uc.com.pushchannel.agoo", "com.uc", "com.uc.processmodel",
    "com.uc.sdk.ulog", "androidx.databinding.library", "androidx.databinding.library.baseAdapters",
]
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def unpack_aars(folder="aars", classes_folder="classes"):
    aars = os.path.join(TARGET, folder)
    out = os.path.join(TARGET, "aar")
    classes = os.path.join(TARGET, classes_folder)
    os.makedirs(classes, exist_ok=True)
    unpacked = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith(".aar"):
            continue
        src = os.path.join(aars, name)
        dest = os.path.join(out, name[:-4])
        stamp = os.path.join(dest, ".stamp")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(src):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")]
            libs = os.path.join(dest, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if entry.endswith(".class") and not entry.startswith("META-INF/"):
                                z.extract(entry, classes)
            open(stamp, "w").close()
        unpacked.append(dest)
    return unpacked


def manifest_package(path):
    return ET.parse(path).getroot().get("package")


def run_aapt(framework_res, aars):
    res_dirs, packages = [], list(OWN_PACKAGES)
    for dest in aars:
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            package = manifest_package(os.path.join(dest, "AndroidManifest.xml"))
            if package and package not in packages and package != APP_PACKAGE:
                packages.append(package)
    r_dir = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", r_dir,
           "-M", os.path.join(SRC, "AndroidManifest.xml"), "-S", os.path.join(SRC, "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(SRC, "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", framework_res, "--extra-packages", ":".join(packages),
            "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)


def write_test_config():
    d = os.path.join(TARGET, "generated-test-resources", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(SRC, "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def compiler_excludes():
    ns = "{http://maven.apache.org/POM/4.0.0}"
    root = ET.parse(os.path.join(BASE, "pom.xml")).getroot()
    for plugin in root.iter(ns + "plugin"):
        if plugin.findtext(ns + "artifactId") == "maven-compiler-plugin":
            return [e.text.strip() for e in plugin.iter(ns + "exclude")]
    return []


def pattern_to_regex(pattern):
    """Ant-style pattern, as maven-compiler-plugin reads it, to a regular expression."""
    out, i = "", 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            out, i = out + "(?:.*/)?", i + 3
        elif pattern.startswith("**", i):
            out, i = out + ".*", i + 2
        elif pattern[i] == "*":
            out, i = out + "[^/]*", i + 1
        elif pattern[i] == "?":
            out, i = out + "[^/]", i + 1
        else:
            out, i = out + re.escape(pattern[i]), i + 1
    return re.compile(out + "$")


def link_sources():
    patterns = [pattern_to_regex(p) for p in compiler_excludes()]
    out = os.path.join(TARGET, "sources")
    shutil.rmtree(out, ignore_errors=True)
    for dirpath, _, files in os.walk(JAVA):
        for name in files:
            if not (name.endswith(".java") or name.endswith(".kt")):
                continue
            path = os.path.join(dirpath, name)
            rel = os.path.relpath(path, JAVA).replace(os.sep, "/")
            if any(p.match(rel) for p in patterns):
                continue
            dest = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(path, dest)


def main():
    aars = unpack_aars()
    unpack_aars("test-aars", "test-classes")
    run_aapt(sys.argv[1], aars)
    write_test_config()
    link_sources()


if __name__ == "__main__":
    main()
