#!/usr/bin/env python3
"""Stand-in for an Xtream-Codes IPTV server, the app's outside server. It answers player_api.php with
the actions that the app calls, every answer computed from the request and catalogue.json beside it.
Streams are not served. Run: python3 stubs/xtream_stub.py [PORT]; with no port (or 0) it takes a free
one. It prints 'port N' once it listens on 127.0.0.1."""
import base64
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

CATALOGUE = json.loads(Path(__file__).with_name('catalogue.json').read_text())
LISTS = {'get_live_streams': 'live_streams', 'get_vod_streams': 'vod_streams', 'get_series': 'series'}


def b64(text):
    return base64.b64encode(text.encode()).decode()


def short_epg(stream_id):
    """The channel's programme, started a quarter of its length ago."""
    channel = next((c for c in CATALOGUE['live_streams'] if str(c['stream_id']) == stream_id), {})
    if 'programme' not in channel:
        return {'epg_listings': []}
    p = channel['programme']
    start = int(time.time()) - p['minutes'] * 15
    return {'epg_listings': [{'title': b64(p['title']), 'description': b64(p['description']),
                              'start_timestamp': str(start), 'stop_timestamp': str(start + p['minutes'] * 60)}]}


def series_info(series_id):
    """The series' episodes grouped by season."""
    seasons = {}
    for series in CATALOGUE['series']:
        if str(series['series_id']) == series_id:
            for episode in series['episodes']:
                seasons.setdefault(str(episode['season']), []).append(episode)
    return {'episodes': seasons}


def answer(query):
    account = CATALOGUE['account']
    if query.get('username') != account['username'] or query.get('password') != account['password']:
        return {'user_info': {'auth': 0}}
    action = query.get('action')
    if action is None:
        return {'user_info': {'auth': 1, 'username': account['username'], 'status': 'Active'}}
    if action in ('get_live_categories', 'get_vod_categories', 'get_series_categories'):
        return CATALOGUE[action[4:]]
    if action in LISTS:
        return [{k: v for k, v in entry.items() if k not in ('programme', 'episodes')} for entry in CATALOGUE[LISTS[action]]]
    if action == 'get_short_epg':
        return short_epg(query.get('stream_id', ''))
    if action == 'get_series_info':
        return series_info(query.get('series_id', ''))
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        body = answer({k: v[0] for k, v in parse_qs(url.query).items()}) if url.path == '/player_api.php' else None
        if body is None:
            self.send_error(404)
            return
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('port', server.server_address[1], flush=True)
    server.serve_forever()
