#!/usr/bin/env bash
# Developer helper: one compile at a time (several people share this tree), errors to stdout.
cd "$(dirname "$0")/.."
exec flock /tmp/smartpillow-build.lock mvn -o -q -B "${@:-compile}" 2>&1
