#!/usr/bin/env python3
"""Stand-in for an Xtream-Codes IPTV server (the app's outside server): answers player_api.php for the
actions that the app calls, computing each answer from the request and catalogue.json beside it. Streams
are not served. Run: python3 stubs/xtream_stub.py [PORT]; with none it takes a free port and prints it."""
import base64
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

CATALOGUE = json.loads(Path(__file__).with_name('catalogue.json').read_text())


def b64(text):
    return base64.b64encode(text.encode()).decode()


def find(action, key, value):
    return next((e for e in CATALOGUE[action] if str(e[key]) == value), {})


def answer(q):
    account = CATALOGUE['account']
    if (q.get('username'), q.get('password')) != (account['username'], account['password']):
        return {'user_info': {'auth': 0}}
    action = q.get('action')
    if action is None:
        return {'user_info': {'auth': 1, 'status': 'Active'}}
    if action == 'get_short_epg':
        # The programme started a quarter of its length ago.
        p = find('get_live_streams', 'stream_id', q.get('stream_id')).get('programme')
        start = int(time.time()) - p['minutes'] * 15 if p else 0
        return {'epg_listings': [{'title': b64(p['title']), 'description': b64(p['description']),
                                  'start_timestamp': str(start), 'stop_timestamp': str(start + p['minutes'] * 60)}] if p else []}
    if action == 'get_series_info':
        seasons = {}
        for episode in find('get_series', 'series_id', q.get('series_id')).get('episodes', []):
            seasons.setdefault(str(episode['season']), []).append(episode)
        return {'episodes': seasons}
    if action.startswith('get_') and action in CATALOGUE:
        return [{k: v for k, v in e.items() if k not in ('programme', 'episodes')} for e in CATALOGUE[action]]
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        body = answer({k: v[0] for k, v in parse_qs(url.query).items()}) if url.path == '/player_api.php' else None
        if body is None:
            return self.send_error(404)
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
