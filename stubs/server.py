#!/usr/bin/env python3
"""Stand-in for the hospital's servers, for the app's runs and tests on this machine.

Answers the calls the app makes, from the data beside it (drugs.json, and files under www/):
  /pharmacopoeia/intranet/init.do?drugno=N     the drug's name line and its replacement drugs
  /pharmacopoeia/intranet/initXML.do?drugno=N  the drug's record as XML
  /pharmacopoeia/intranet/applog.do?loginfo=L  stores the usage log in OUT/applog.txt, "success"
  /drugsh/show.php?...&UDN=X                   a link to the drug's image page
  /drugsh/drugImg.php?ID=N                     the drug's images
  /AppFiles/aram2.json, /pa/...                www/AppFiles/aram2.json (the bookmarks), www/pa/...
Plain HTTP on ports 80 and 8080, TLS on 443 and 8443 with OUT/server.crt and OUT/server.key.
stubs/run prepares OUT, starts this and points the app's JVM here.
Usage: server.py OUT
"""
import html
import json
import os
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
WWW = os.path.join(HERE, "www")
OUT = sys.argv[1]
with open(os.path.join(HERE, "drugs.json"), encoding="utf-8") as f:
    DRUGS = json.load(f)


def drug(number):
    d = DRUGS.get(number)
    return d if isinstance(d, dict) else None


def init_do(number):
    d = drug(number)
    if d is None:
        return ""
    lines = [number + "<br/>" + d["name"] + " - " + d["name2"]]
    for m, r in ((m, drug(m)) for m in d["replacements"]):
        lines.append(m + ", " + r["name"] + " , " + r["name2"] + "<br/>")
    return "\n".join(lines) + "\n"


def init_xml(number):
    d = drug(number)
    if d is None:
        return '<?xml version="1.0" encoding="UTF-8"?>\n<drug/>\n'
    x = html.escape
    items = "".join('<item title="%s">%s</item>\n' % (x(k), x(v)) for k, v in d["record"].items())
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<drug>\n<drugno>%s</drugno>\n<name>%s</name>\n'
            '<name2>%s</name2>\n<udn>%s</udn>\n%s</drug>\n'
            % (x(number), x(d["name"]), x(d["name2"]), x(d["udn"]), items))


def show_php(udn):
    for number, d in DRUGS.items():
        if isinstance(d, dict) and d["udn"] == udn:
            return ('<html><body><a href="drugImg.php?ID=%s"><img class="showImg" src="vghdp_image\\%s">'
                    '</a></body></html>\n' % (number, (d["images"] or [""])[0]))
    return "<html><body>查無圖片</body></html>\n"


def drug_img_php(number):
    d = drug(number) or {"images": []}
    imgs = "".join('<img class="picShow" src="vghdp_image\\%s">\n' % i for i in d["images"])
    return "<html><body>\n%s</body></html>\n" % imgs


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        path, kind, body = u.path, "text/html", None
        if path == "/pharmacopoeia/intranet/init.do":
            body = init_do(q.get("drugno", ""))
        elif path == "/pharmacopoeia/intranet/initXML.do":
            body, kind = init_xml(q.get("drugno", "")), "text/xml"
        elif path == "/pharmacopoeia/intranet/applog.do":
            with open(os.path.join(OUT, "applog.txt"), "a", encoding="utf-8") as f:
                f.write(q.get("loginfo", "") + "\n")
            body, kind = "success\n", "text/plain"
        elif path == "/drugsh/show.php":
            body = show_php(q.get("UDN", ""))
        elif path == "/drugsh/drugImg.php":
            body = drug_img_php(q.get("ID", ""))
        else:
            name = os.path.normpath(os.path.join(WWW, path.lstrip("/")))
            if name.startswith(WWW + os.sep) and os.path.isfile(name):
                with open(name, encoding="utf-8") as f:
                    body = f.read()
                kind = "application/json" if name.endswith(".json") else kind
        if body is None:
            self.send_error(404)
            return
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        with open(os.path.join(OUT, "server.log"), "a", encoding="utf-8") as f:
            f.write("%s %s\n" % (self.headers.get("Host"), fmt % args))


def main():
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(os.path.join(OUT, "server.crt"), os.path.join(OUT, "server.key"))
    servers = []
    for port, secure in ((80, False), (8080, False), (443, True), (8443, True)):
        s = ThreadingHTTPServer(("127.0.0.1", port), Handler)
        if secure:
            s.socket = tls.wrap_socket(s.socket, server_side=True)
        servers.append(s)
    open(os.path.join(OUT, "ready"), "w").close()
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
