#!/bin/sh
# Stand-in wiring (not part of the app): points each placeholder .example host at 127.0.0.1 in /etc/hosts,
# adding only the lines that are missing (safe to run again). Hosts the code names (ports: 80, except
# collect.service.example:9393 and logserver.example:50026), then the hosts of the stand-in catalogue data.
set -e
cd "$(dirname "$0")"
CODE_HOSTS="main-ws.example test-ws.example vendor.example dev.vendor.example service.example media-api.example
tvos.example dg.tvos.vendor.example update.example appstore.example live-portal.example weixin.share.example
tc.media-service.example collect.service.example logserver.example"
DATA_HOSTS=$(grep -o 'http://[a-z0-9.-]*\.example' com/obbetia/standin/server/catalogue.json | sed 's,^http://,,' | sort -u)
for h in $CODE_HOSTS $DATA_HOSTS; do
	if ! awk -v h="$h" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == h) f = 1 } END { exit !f }' /etc/hosts; then
		echo "127.0.0.1 $h" >> /etc/hosts
	fi
done
