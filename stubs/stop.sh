#!/usr/bin/env bash
# Stops the stand-ins that start.sh started.
cd "$(dirname "$0")"
for f in data/s3rver.pid data/sms-hub.pid; do
  [ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null
  rm -f "$f"
done
exit 0
