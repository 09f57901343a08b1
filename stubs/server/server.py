#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here.

One command starts it:  python3 stubs/server/server.py [port]   (port: argument, else $XIANGXUE_PORT, else 8360)
The app points at it through the system properties that util/IcApi.java reads:
    -Dxiangxue.host=127.0.0.1:8360 -Dxiangxue.h5=http://127.0.0.1:8360/h5 -Dxiangxue.h5.show=http://127.0.0.1:8360/show

State lives in memory, seeded from the seed*.json files beside this file (one an area); every answer is computed from that state
and the request. The API paths are POSTs of form fields (multipart for uploads) answered with JSON in
the envelope the app tests: {"code": 1000 ok | 1006 login invalid | 1014 no more pages | 1026 empty |
..., "msg": ...}. Each routes_*.py module registers the paths of one area with @route.
GET serves: /files/<name> (uploads), /h5/..., /show/... (H5 pages), /hls/... (lesson playlists and
segments), /apk/<name>, and /sms?mobile=N, the SMS gateway stand-in: the last code sent to N.
"""
import importlib
import json
import os
import sys
import threading
import time
import uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {}
PAGES = {}
LOCK = threading.RLock()
STATE = {}


class Reply(Exception):
    """Raised by a route to answer at once with a code other than 1000."""

    def __init__(self, code, msg="", **fields):
        super().__init__(msg)
        self.body = dict(fields, code=code, msg=msg)


def route(*paths):
    """Registers a POST handler fn(p, files, req) for each API path (e.g. '/member/login')."""
    def wrap(fn):
        for p in paths:
            ROUTES[p.lower()] = fn
        return fn
    return wrap


def page(prefix):
    """Registers a GET handler fn(path, query, req) -> (content_type, bytes) for paths under prefix."""
    def wrap(fn):
        PAGES[prefix] = fn
        return fn
    return wrap


def ok(msg="", **fields):
    return dict(fields, code=1000, msg=msg)


def user_of(p, required=True):
    """The user whose token the request carries; 1006 when a required token is unknown."""
    u = STATE["tokens"].get(p.get("token") or "")
    if u is None and required:
        raise Reply(1006, "登录失效，请重新登录")
    return u


def paged(items, p, size=10):
    """One page of items by the 'page' param (from 1): 1026 when there are none, 1014 past the end."""
    n = int(p.get("page") or 1)
    if not items:
        raise Reply(1026, "暂无数据")
    part = items[(n - 1) * size:n * size]
    if not part:
        raise Reply(1014, "没有更多了")
    return part


def new_id(kind):
    STATE["seq"][kind] = STATE["seq"].get(kind, 0) + 1
    return STATE["seq"][kind]


def base_url(req):
    return "http://" + req.headers.get("Host", "127.0.0.1")


def save_upload(req, f):
    """Stores an uploaded file and answers the URL it is served at."""
    name = uuid.uuid4().hex + os.path.splitext(f["filename"] or "")[1]
    STATE["files"][name] = f["data"]
    return base_url(req) + "/files/" + name


def load():
    STATE.clear()
    for name in sorted(os.listdir(HERE)):
        if name.startswith("seed") and name.endswith(".json"):
            with open(os.path.join(HERE, name), encoding="utf-8") as fh:
                STATE.update(json.load(fh))
    STATE.setdefault("seq", {})
    STATE.setdefault("users", [])
    STATE.update(tokens={}, sms={}, files={})


def parse_body(req):
    size = int(req.headers.get("Content-Length") or 0)
    raw = req.rfile.read(size) if size else b""
    ctype = req.headers.get("Content-Type", "")
    fields, files = {}, {}
    if ctype.startswith("multipart/"):
        msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            filename = part.get_filename()
            data = part.get_payload(decode=True) or b""
            if filename is not None:
                files[name] = {"filename": filename, "data": data}
            else:
                fields[name] = data.decode("utf-8")
    else:
        for k, v in parse_qs(raw.decode("utf-8"), keep_blank_values=True).items():
            fields[k] = v[0]
    q = urlparse(req.path).query
    for k, v in parse_qs(q, keep_blank_values=True).items():
        fields.setdefault(k, v[0])
    return fields, files


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, ctype, data):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def do_POST(self):
        path = urlparse(self.path).path.rstrip("/").lower()
        fields, files = parse_body(self)
        fn = ROUTES.get(path)
        if fn is None:
            if path.split("/")[1:2] and "/" + path.split("/")[1] in PAGES:
                return self.do_GET()
            return self.send(404, "application/json", b'{"code":404,"msg":"no such path"}')
        try:
            with LOCK:
                body = fn(fields, files, self)
        except Reply as r:
            body = r.body
        self.send(200, "application/json; charset=utf-8", json.dumps(body, ensure_ascii=False).encode("utf-8"))

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        parts = u.path.split("/")
        fn = PAGES.get("/" + parts[1]) if len(parts) > 1 else None
        if fn is None:
            return self.send(404, "text/plain", b"not found")
        with LOCK:
            res = fn(u.path, q, self)
        if res is None:
            return self.send(404, "text/plain", b"not found")
        self.send(200, res[0], res[1])

    do_HEAD = do_GET

    def log_message(self, fmt, *args):
        if os.environ.get("XIANGXUE_SERVER_LOG"):
            sys.stderr.write("%s %s\n" % (time.strftime("%H:%M:%S"), fmt % args))


@page("/files")
def serve_file(path, q, req):
    data = STATE["files"].get(path.split("/", 2)[2])
    return None if data is None else ("application/octet-stream", data)


@page("/sms")
def serve_sms(path, q, req):
    return "text/plain; charset=utf-8", STATE["sms"].get(q.get("mobile", ""), "").encode("utf-8")


def main():
    load()
    # Beside its own areas, the folders in $XIANGXUE_SERVER_EXTRA may add routes_*.py modules (tests do).
    for folder in [HERE] + [f for f in os.environ.get("XIANGXUE_SERVER_EXTRA", "").split(os.pathsep) if f]:
        sys.path.append(folder)
        for name in sorted(os.listdir(folder)):
            if name.startswith("routes_") and name.endswith(".py"):
                importlib.import_module(name[:-3])
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("XIANGXUE_PORT", "8360"))
    srv = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("server stand-in on http://127.0.0.1:%d" % port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    sys.modules["server"] = sys.modules[__name__]
    sys.path.insert(0, HERE)
    main()
