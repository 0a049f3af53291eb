#!/bin/sh
# Stand-in for the maker's update server (http://updates.example/<package>/...): zips webapp/ into
# zhan.android.aircable/webapp.zip and serves this folder on port 80 of this machine (run as root).
# The app reaches it with updates.example mapped to this machine by a hosts entry.
cd "$(dirname "$0")" || exit 1
mkdir -p zhan.android.aircable
rm -f zhan.android.aircable/webapp.zip
(cd webapp && python3 -m zipfile -c ../zhan.android.aircable/webapp.zip index.html faq.htm) || exit 1
exec python3 -m http.server 80 --bind 127.0.0.1
