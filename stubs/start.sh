#!/usr/bin/env bash
# Installs and starts the local stand-ins in the background: the S3 server s3rver on
# 127.0.0.1:9000 (in place of MinIO) and sms-hub.js (in place of the SMS message hub).
# Their data and logs go to stubs/data, which git ignores; their pids to stubs/data/*.pid.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p data/s3
if ! (exec 3<>/dev/tcp/127.0.0.1/9000) 2>/dev/null; then
  nohup node_modules/.bin/s3rver --address 127.0.0.1 --port 9000 --directory ./data/s3 --silent > data/s3rver.log 2>&1 &
  echo $! > data/s3rver.pid
fi
if ! { [ -f data/sms-hub.pid ] && kill -0 "$(cat data/sms-hub.pid)" 2>/dev/null; }; then
  nohup node sms-hub.js > data/sms-hub.log 2>&1 &
  echo $! > data/sms-hub.pid
fi
for _ in $(seq 30); do
  (exec 3<>/dev/tcp/127.0.0.1/9000) 2>/dev/null && grep -q waiting data/sms-hub.log 2>/dev/null && exit 0
  sleep 1
done
echo "stand-ins did not start; see stubs/data/*.log" >&2
exit 1
