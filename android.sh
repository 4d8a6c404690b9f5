# Does what Android's Gradle plugin would: fetches Capacitor's libraries without their dependencies (the androidx POMs
# carry clashing version ranges), unpacks them, and makes R and the resource apk with aapt.
set -e
[ -d node_modules/@capacitor/android ] || npm install
mkdir -p target/gen; cd target
[ -d aar ] || { for a in \
 androidx.activity:activity:1.9.2:aar \
 androidx.annotation:annotation-jvm:1.8.1 \
 androidx.appcompat:appcompat:1.7.0:aar \
 androidx.appcompat:appcompat-resources:1.7.0:aar \
 androidx.arch.core:core-common:2.2.0 \
 androidx.arch.core:core-runtime:2.2.0:aar \
 androidx.collection:collection-jvm:1.4.2 \
 androidx.coordinatorlayout:coordinatorlayout:1.2.0:aar \
 androidx.core:core:1.15.0:aar \
 androidx.drawerlayout:drawerlayout:1.0.0:aar \
 androidx.fragment:fragment:1.8.4:aar \
 androidx.lifecycle:lifecycle-common:2.6.2 \
 androidx.lifecycle:lifecycle-runtime:2.6.2:aar \
 androidx.lifecycle:lifecycle-viewmodel:2.6.1:aar \
 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.1:aar \
 androidx.savedstate:savedstate:1.2.1:aar \
 androidx.test:monitor:1.8.0:aar \
 androidx.vectordrawable:vectordrawable:1.1.0:aar \
 androidx.webkit:webkit:1.12.1:aar \
 org.apache.cordova:framework:10.1.1:aar \
; do mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.9.0:copy -Dartifact=$a -DoutputDirectory=libs; done; mv libs aar; }
for f in aar/*.jar; do unzip -qo $f -d classes; done
for f in aar/*.aar; do unzip -qo $f -d ${f%.aar}; unzip -qo ${f%.aar}/classes.jar -d classes; done
# Debian's aapt 10 takes neither <id/> nor API 31's lStar
sed -i -e 's|<id name=\("[^"]*"\)/>|<item name=\1 type="id"/>|' -e /lStar/d aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../$1/res $(printf ' -S %s' aar/*/res) \
 -A ../$1/assets -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ --extra-packages \
 $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | tr '\n' :)com.getcapacitor.android
