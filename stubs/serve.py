"""Runs the stub servers (backend.py, licence.py, billing.py) on this machine: one HTTPS server
on 127.0.0.1 (port 443, or the first argument) with the test certificate cert.pem/key.pem, which
hands each request to the stub of its Host. The JVM reaches it through -Djdk.net.hosts.file=
stubs/hosts and a trust store holding cert.pem (see the pom's surefire argLine).
Start it with stubs/start (background) or python3 stubs/serve.py (foreground)."""
import json
import os
import ssl
import sys
import threading

sys.dont_write_bytecode = True   # no __pycache__ in the work tree
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

import backend
import billing
import licence

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {"app-backend.example": billing.handle, "payments.example": billing.handle,
          "subscriptions.example": licence.handle}
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def _serve(self):
        url = urlsplit(self.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        handle = ROUTES.get(host, backend.handle)
        if url.path.startswith("/api/subscription/") or url.path == "/api/subscription":
            handle = licence.handle
        try:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            body = json.loads(raw) if raw.strip() else {}
            with lock:
                status, answer = handle(self.command, url.path, dict(parse_qsl(url.query)), body)
        except ValueError:
            status, answer = 400, {"error": "JSON invalide"}
        data = json.dumps(answer, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = _serve


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("stubs: listening on", server.server_address, flush=True)
    server.serve_forever()
