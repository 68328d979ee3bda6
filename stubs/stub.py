#!/usr/bin/env python3
"""Stand-in for the app's backend (the real one can't be had), serving HTTPS on
127.0.0.1 only, for api.example / leagues.example. Answers GET <any path>?fn=...
with JSON computed from data.json; game "day" offsets become dates from today. The
image paths that data.json names are answered with placeholder.png.
Usage: python3 stub.py [port=443] [lifetime_seconds=900]  -- exits by itself."""
import datetime, json, os, ssl, sys, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 443
LIFETIME = float(sys.argv[2]) if len(sys.argv) > 2 else 900
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
LEAGUES = {l["league_id"]: l for l in DATA["leagues"]}
# the paths of the pictures the syndicate items name, all answered with one placeholder
IMAGES = {urlparse(i["image"]).path for k in ("news", "apps") for i in DATA["syndicate"][k] if i["image"]}
with open(os.path.join(HERE, "placeholder.png"), "rb") as f:
    PLACEHOLDER = f.read()
LOCK = threading.Lock()
GENERATED = {}  # hash -> ticket (generated, not yet saved)
SAVED = {}  # user_id -> [ticket]


class BadRequest(Exception):
    pass


def today():
    return datetime.date.today()


def day(offset):
    return (today() + datetime.timedelta(days=offset)).isoformat()


def expand(g):
    """Compact data-file game -> the game object the app expects."""
    l = LEAGUES[g["league"]]
    return {"match_id": g["id"], "league_id": l["league_id"], "league_name": l["league_name"],
            "country_name": l["country_name"], "match_date": day(g["day"]), "match_time": g["time"],
            "match_hometeam_name": g["home"], "match_awayteam_name": g["away"],
            "match_hometeam_score": g["hs"], "match_awayteam_score": g["as"],
            "match_status": g["status"], "odds": dict(g["odds"]), "predictions": list(g["tips"])}


def need(q, *names):
    missing = [n for n in names if not q.get(n)]
    if missing:
        raise BadRequest("missing parameter: " + ", ".join(missing))
    return [q[n] for n in names]


def num(v, name):
    try:
        return int(v)
    except ValueError:
        raise BadRequest("%s must be an integer" % name)


def param_leagues(q):
    before, after = need(q, "daysBefore", "daysAfter")
    lo, hi = -num(before, "daysBefore"), num(after, "daysAfter")
    ids = {g["league"] for g in DATA["games"] if lo <= g["day"] <= hi}
    out = [LEAGUES[i] for i in LEAGUES if i in ids]
    if q.get("order", "").lower() == "true":
        out.sort(key=lambda l: (l["country_name"], l["league_name"]))
    return 200, {"leagues": out}


def get_games(q):
    date, = need(q, "date")
    try:
        offset = (datetime.date.fromisoformat(date) - today()).days
    except ValueError:
        raise BadRequest("date must be yyyy-MM-dd")
    games = sorted((g for g in DATA["games"] if g["day"] == offset), key=lambda g: g["time"])
    return 200, {"games": [expand(g) for g in games]}


def get_match(q):
    mid = num(need(q, "match_id")[0], "match_id")
    for g in DATA["games"]:
        if g["id"] == mid:
            return 200, {"match": expand(g)}
    return 404, {"status": "error", "error": "unknown match_id"}


def get_tickets(q):
    user, = need(q, "user_id")
    with LOCK:
        return 200, {"tickets": list(SAVED.get(user, []))}


def generate_ticket(q):
    _, codes = need(q, "user_id", "codes")
    # an unencoded "+" (as in O/U_OVER+2.5) arrives as a space; codes have no spaces
    codes = [c.strip().replace(" ", "+") for c in codes.split(",") if c.strip()]
    picks = []
    for g in sorted(DATA["games"], key=lambda g: (g["day"], g["time"])):
        code = next((c for c in codes if c in g["odds"]), None)
        if g["day"] >= 0 and code:
            picks.append({"match": expand(g), "code": code, "odd": g["odds"][code]})
        if len(picks) == 3:
            break
    ticket = {"hash": uuid.uuid4().hex, "games": picks}
    with LOCK:
        GENERATED[ticket["hash"]] = ticket
    return 200, {"ticket": ticket}


def save_ticket(q):
    user, h = need(q, "user_id", "hash")
    with LOCK:
        if h not in GENERATED:
            return 404, {"status": "error", "error": "unknown hash"}
        mine = SAVED.setdefault(user, [])
        if all(t["hash"] != h for t in mine):
            mine.append(GENERATED[h])
    return 200, {"status": "ok"}


def delete_ticket(q):
    user, h = need(q, "user_id", "hash")
    with LOCK:
        SAVED[user] = [t for t in SAVED.get(user, []) if t["hash"] != h]
    return 200, {"status": "ok"}


FNS = {"paramLeagues": param_leagues, "getGames": get_games, "getMatch": get_match,
       "getTickets": get_tickets, "generateTicket": generate_ticket,
       "saveTicket": save_ticket, "deleteTicket": delete_ticket,
       "getNomenclator": lambda q: (200, DATA["nomenclator"]),
       "getSyndicate": lambda q: (200, DATA["syndicate"])}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path in IMAGES:
            return self.reply(200, PLACEHOLDER, "image/png")
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        fn = FNS.get(q.get("fn"))
        try:
            code, body = fn(q) if fn else (404, {"status": "error", "error": "unknown fn", "path": url.path})
        except BadRequest as e:
            code, body = 400, {"status": "error", "error": str(e)}
        self.reply(code, body)

    def reply(self, code, body, content_type="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


try:
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
except OSError as e:  # e.g. a stub from an earlier run is still listening
    sys.exit(print("stub: not started: %s" % e) or 0)
ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
ctx.load_cert_chain(os.path.join(HERE, "stub-cert.pem"), os.path.join(HERE, "stub-key.pem"))
server.socket = ctx.wrap_socket(server.socket, server_side=True)
threading.Timer(LIFETIME, server.shutdown).start()
print("stub: listening on https://127.0.0.1:%d for %ss" % (PORT, LIFETIME), flush=True)
server.serve_forever()
