#!/usr/bin/env bash
# Developer helper: builds into its own directory (BUILD_DIR, default target/), so that several
# people sharing this tree don't overwrite each other's classes. Usage: build/check.sh [goals and -D options]
cd "$(dirname "$0")/.."
dir=${BUILD_DIR:-$(pwd)/target}
exec flock "$dir.lock" mvn -o -q -B -DbuildDir="$dir" "${@:-compile}" 2>&1
