#!/bin/bash
# Usage: build/fixpoint.sh REPO_DIR [START_EXCLUDES]
# Starting from START_EXCLUDES (default: just the hand-written R.java), compiles the app module
# repeatedly and adds every file that has a compile error to build-excludes.txt, until the build
# compiles. Leaves the result in REPO_DIR/build-excludes.txt. Log of the last compile: REPO_DIR/app/target/fp.log
dir=$1; start=$2
cd "$dir" || exit 1
if [ -n "$start" ]; then cp "$start" build-excludes.txt.start; else echo "com/jallalio/unleashed/R.java" > build-excludes.txt.start; fi
mv build-excludes.txt.start build-excludes.txt
for i in $(seq 1 40); do
  mvn -o compile -pl app > /tmp/fp-$$.log 2>&1 && { echo "OK after $i"; cp /tmp/fp-$$.log app/target/fp.log; break; }
  errs=$(sed 's#\x1b\[[0-9;]*m##g' /tmp/fp-$$.log | grep -E "^\[ERROR\] .*/app/target/build-src/" | grep -oE "build-src/[^:]+\.(kt|java)" | sed 's#build-src/##' | sort -u)
  if [ -z "$errs" ]; then echo "compile failed without file errors:"; sed 's#\x1b\[[0-9;]*m##g' /tmp/fp-$$.log | grep ERROR | head -20; break; fi
  echo "iter $i: excluding $(echo "$errs" | wc -l)"
  echo "$errs" >> build-excludes.txt
done
sort -u build-excludes.txt -o build-excludes.txt
