#!/bin/bash
# Unpacks the aars into target/classes; aapt builds target/app.apk and the aars' R classes
set -e
cd target
mkdir -p gen res
for aar in aar/*.aar; do unzip -qo $aar -d res/${aar#aar/}; done
for jar in res/*/classes.jar; do unzip -qo $jar -d classes; done
find res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' res/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' res/*/res) \
    -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages $packages -F app.apk
rm gen/com/ixmevan/gms/R.java
javac -nowarn -d classes $(find gen -name R.java)
