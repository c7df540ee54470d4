#!/usr/bin/env python3
"""桩：代替本服务的服务器，程序经 http.proxyHost/http.proxyPort 把请求带完整 URL 发到这里。"""
import argparse, io, json, os, re, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

parser = argparse.ArgumentParser()
parser.add_argument("--port", type=int, default=8899)
parser.add_argument("--down", nargs="*", default=[])
args = parser.parse_args()
core = os.path.join(os.path.dirname(os.path.abspath(__file__)), "core")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        domain, query = url.hostname or "", parse_qs(url.query)
        package = re.fullmatch(r"/(windows|darwin|linux)-\w+\.zip", url.path)
        if domain in args.down:
            return self.answer(502, b"")
        if url.path == "/":
            body = b"ok"
        elif url.path == "/address":
            body = json.dumps({"leapvpn": {"ipv4-new": f"http://home.{domain}:8880/",
                                           "host": f"home.{domain}:8880"}}).encode()
        elif package:
            buffer = io.BytesIO()
            with zipfile.ZipFile(buffer, "w") as archive:
                archive.write(core, "core.exe" if package[1] == "windows" else "core")
            body = buffer.getvalue()
        elif url.path == "/connect" and "location" in query:
            routing = "pac" if query.get("pac") == ["true"] else "global"
            body = json.dumps({"location": query["location"][0], "routing": routing}).encode()
        else:
            return self.answer(404, b"")
        self.answer(200, body)

    def answer(self, code, body):
        self.send_response(code)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
print("ready", flush=True)
server.serve_forever()
