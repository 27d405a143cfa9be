#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had: the *.php endpoints and the photos img/<id>.jpg.

Usage: backend.py PORT CERT KEY. It listens on loopback only and serves backend.json and img/ beside
it. The app's addresses are fixed, so the JVM's proxy settings (http.proxyHost/http.proxyPort and
https.proxyHost/https.proxyPort) point them here: requests in proxy form (an absolute URL) are
answered by their path, as plain ones are, and a CONNECT tunnel is answered over TLS with the
certificate CERT (PEM, its key in KEY), which the app must trust.
Accounts and registration ids that the app sends are kept for as long as it runs.
"""
import json
import os
import ssl
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "backend.json"), encoding="utf-8") as data_file:
    DATA = json.load(data_file)
ACCOUNTS = DATA["accounts"]
REGISTRATION_IDS = []
USER_FIELDS = ("user_id", "user_name", "user_account", "user_about", "user_country", "user_gender")


def users(special):
    return [{name: account[name] for name in USER_FIELDS} for account in ACCOUNTS if account["special"] == special]


def answer(name, query, base):
    if name == "geturl.php":
        return base
    if name == "select_tapp.php":
        return dict(DATA["tapp"], success=1)
    if name == "select_adds.php":
        return dict(DATA["adds"], success=1)
    if name == "insert_gcm_users.php":
        REGISTRATION_IDS.append(query.get("gcm_users_rid", ""))
        print("backend: kept registration id", REGISTRATION_IDS[-1], flush=True)
        return {"success": 1}
    if name == "select_count.php":
        return {"success": len(ACCOUNTS)}
    if name == "select_special_users.php":
        return {"success": 1, "users": users(True)}
    if name == "select_users.php":
        first = int(query.get("min", "0"))
        return {"success": 1, "users": users(False)[first:first + int(query.get("max", "15"))]}
    if name == "insert_users.php":
        if not query.get("user_name") or not query.get("user_account"):
            return {"success": 0}
        account = {field: query.get(field, "") for field in USER_FIELDS}
        account.update(user_id=str(max(int(a["user_id"]) for a in ACCOUNTS) + 1), special=False)
        ACCOUNTS.append(account)
        return {"success": 1}
    return None


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path)
        folder, name = url.path.rsplit("/", 1)
        if folder.endswith("/img"):
            path = os.path.join(HERE, "img", os.path.basename(name))
            if not os.path.isfile(path):
                return self.send_error(404)
            with open(path, "rb") as image:
                return self.reply(image.read(), "image/jpeg")
        query = {key: values[0] for key, values in parse_qs(url.query).items()}
        result = answer(name, query, "http://%s%s/" % (self.headers["Host"], folder))
        if result is None:
            return self.send_error(404)
        text = result if isinstance(result, str) else json.dumps(result, ensure_ascii=False)
        self.reply(text.encode("utf-8"), "text/html; charset=utf-8")

    def log_message(self, *args):
        pass

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    TLS.load_cert_chain(sys.argv[2], sys.argv[3])
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
