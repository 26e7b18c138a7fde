"""Stub of the app's own backend (push messages, messages inbox, complaints, bug reports, devices
of a code), for runs and tests on this machine. It keeps in memory what it is sent and answers
from it. Served by serve.py for service.example, messages.example, status-service.example,
status-app.example and api.example.

  GET  /api/push/active                    -> {"messages": [active push messages]}
  POST /api/push                           store a push message {id, type, active, title, content, frequency}
  GET  /api/messages?code=C&markRead=true  -> {"messages": [...], "unread": n} for C and broadcasts
  POST /api/messages                       store a message {code | broadcast, type, title, content, icon}
  POST /api/complaints                     {code, topic, message, answers} -> {"id", "status"}
  GET  /api/complaints/mine?code=C         -> {"found", "id", "status", "response", ...} (latest of C)
  PUT  /api/complaints/<id>/message        {code, message}
  DELETE /api/complaints/<id>?code=C      the complaint of C is withdrawn
  PUT  /api/complaints/<id>/response       {status, response}: the support answers; the reply also
                                           goes to C's inbox as a COMPLAINT_RESPONSE message
  POST /api/bugs                           store a bug report;  GET /api/bugs lists them
  GET  /api/subscriptions/devices?code=C   -> {"max", "connected"} from the devices of C
"""
import itertools
import time

push = []
messages = []
complaints = []
bugs = []
devices = {}          # code -> {"max": int, "keys": {deviceKey: deviceInfo}}
ids = itertools.count(1)


def add_device(code, key, info, slot_choice):
    entry = devices.setdefault(code, {"max": 2 if slot_choice in ("2", "WA_WA2") else 1, "keys": {}})
    entry["keys"][key] = info


def _add_message(m):
    m = dict(m, id=next(ids), date=time.strftime("%d/%m/%Y %H:%M"), readBy=[])
    messages.append(m)
    return m


def handle(method, path, query, body):
    parts = path.strip("/").split("/")
    if path == "/api/push/active" and method == "GET":
        return 200, {"messages": [p for p in push if p.get("active")]}
    if path == "/api/push" and method == "POST":
        push.append(body)
        return 201, body
    if path == "/api/messages" and method == "GET":
        code = query.get("code", "").upper()   # codes are case-insensitive (the app upper-cases them)
        if not code:
            return 400, {"error": "code requis"}
        mine = [m for m in messages if m.get("broadcast") or m.get("code", "").upper() == code]
        out = [dict({k: v for k, v in m.items() if k not in ("readBy", "code")},
                    read=code in m["readBy"]) for m in reversed(mine)]
        if query.get("markRead") == "true":
            for m in mine:
                if code not in m["readBy"]:
                    m["readBy"].append(code)
        return 200, {"messages": out, "unread": sum(1 for m in out if not m["read"])}
    if path == "/api/messages" and method == "POST":
        return 201, _add_message(body)
    if path == "/api/complaints" and method == "POST":
        if not body.get("code") or not body.get("message"):
            return 400, {"error": "code et message requis"}
        c = dict(body, id=next(ids), status="IN_PROGRESS", response="")
        complaints.append(c)
        return 201, {"id": c["id"], "status": c["status"]}
    if path == "/api/complaints/mine" and method == "GET":
        mine = [c for c in complaints if c["code"].upper() == query.get("code", "").upper()]
        return 200, dict(mine[-1], found=True) if mine else {"found": False}
    if len(parts) == 3 and parts[:2] == ["api", "complaints"] and method == "DELETE":
        c = next((c for c in complaints if str(c["id"]) == parts[2]), None)
        if c is None or c["code"].upper() != query.get("code", "").upper():
            return 404, {"error": "réclamation introuvable"}
        complaints.remove(c)
        return 200, {"deleted": c["id"]}
    if len(parts) == 4 and parts[:2] == ["api", "complaints"] and method == "PUT":
        c = next((c for c in complaints if str(c["id"]) == parts[2]), None)
        if c is None:
            return 404, {"error": "réclamation introuvable"}
        if parts[3] == "message":
            if body.get("code", "").upper() != c["code"].upper():
                return 403, {"error": "code différent"}
            c["message"] = body.get("message", "")
            return 200, {"id": c["id"], "message": c["message"]}
        if parts[3] == "response":
            c["status"] = body.get("status", "RESOLVED")
            c["response"] = body.get("response", "")
            _add_message({"code": c["code"], "type": "COMPLAINT_RESPONSE",
                          "title": "Réponse du support", "content": c["response"]})
            return 200, c
    if path == "/api/bugs" and method == "POST":
        if not body.get("signature"):
            return 400, {"error": "signature requise"}
        bugs.append(body)
        return 201, {"received": len(bugs)}
    if path == "/api/bugs" and method == "GET":
        return 200, {"bugs": bugs}
    if path == "/api/subscriptions/devices" and method == "GET":
        entry = devices.get(query.get("code", ""))
        if entry is None:
            return 404, {"error": "code inconnu"}
        return 200, {"max": entry["max"], "connected": len(entry["keys"])}
    return 404, {"error": "introuvable"}
