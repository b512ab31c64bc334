#!/bin/sh
# Starts an Eclipse IDE (Eclipse 4.34) holding the plug-in and the stand-ins of stubs/, from the
# bundles that `xvfb-run -a mvn -B verify` resolved (run it first). Arguments go to the JVM.
set -e
cd "$(dirname "$0")"
ide=$PWD/target/ide
mkdir -p "$ide/configuration"
grep -v -e '^osgi.dev=' -e '^osgi.install.area=' tests/target/work/configuration/config.ini \
	| sed -e "s#reference\\\\:file\\\\:$PWD/tests\(,\|$\)##" -e 's/,$//' \
		-e "s#:/tmp/tycho_wrapped_bundle#:$PWD/tests/target/wrapped/tycho_wrapped_bundle#g" > "$ide/configuration/config.ini"
launcher=$(grep -o '/[^,]*/org.eclipse.equinox.launcher-[0-9.]*jar' "$ide/configuration/config.ini")
exec java "$@" -jar "$launcher" -install "$ide" -configuration "$ide/configuration" -data "$ide/workspace" \
	-application org.eclipse.ui.ide.workbench -clean
