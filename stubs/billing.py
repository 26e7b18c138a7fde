"""Billing stand-in for the mobile-money payment (app-backend.example and payments.example):
initiate, status, cancel and finalize. It answers unpaid: a transaction stays PENDING; nothing
here ever sets it paid. It keeps its transactions in a JSON file (STORE); only code among the tests
writes PAID into that file, and only then does finalize activate it.

  POST /api/payment/initiate            {phone, email, pack, network} -> {"success", "txReference"}
  GET  /api/payment/status?txReference  -> {"success": false, "status": "PENDING"}, or cancelled
  POST /api/payment/cancel              {txReference}
  POST /api/payment/android/finalize    {txReference, deviceKey, deviceInfo, slotChoice}
                                        -> {"pending": true} until paid, then {"activated": true, ...}
"""
import datetime
import json
import os
import secrets

import backend

PACKS = {"PACK_MOIS": ("1 Mois", 30), "PACK_3MOIS": ("3 Mois", 90),
         "PACK_6MOIS": ("6 Mois", 180), "PACK_AN": ("1 An", 365)}
SLOTS = {"1": "WA + WA Business", "2": "WA + 2ème WhatsApp",
         "WA_WAB": "WA + WA Business", "WA_WA2": "WA + 2ème WhatsApp"}
STORE = os.environ.get("BILLING_STORE", "/tmp/mifistatut-billing.json")


def _load():
    try:
        with open(STORE) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def _save(txs):
    with open(STORE, "w") as f:
        json.dump(txs, f)


def _code():
    abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    return "WS-%s-%s" % tuple("".join(secrets.choice(abc) for _ in range(4)) for _ in range(2))


def handle(method, path, query, body):
    txs = _load()
    answer = _handle(txs, method, path, query, body)
    _save(txs)
    return answer


def _handle(txs, method, path, query, body):
    if path == "/api/payment/initiate" and method == "POST":
        if body.get("pack") not in PACKS or body.get("network") not in ("FLOOZ", "TMONEY") \
                or len(body.get("phone", "")) < 8 or "@" not in body.get("email", ""):
            return 400, {"success": False, "error": "Données de paiement invalides."}
        ref = "TX-" + secrets.token_hex(6).upper()
        txs[ref] = dict(body, state="PENDING")
        return 200, {"success": True, "txReference": ref}
    tx = txs.get(query.get("txReference") or body.get("txReference"))
    if tx is None:
        return 404, {"success": False, "error": "Transaction inconnue."}
    if path == "/api/payment/status" and method == "GET":
        return 200, {"success": tx["state"] == "PAID", "status": tx["state"],
                     "cancelled": tx["state"] == "CANCELLED"}
    if path == "/api/payment/cancel" and method == "POST":
        if tx["state"] == "PENDING":
            tx["state"] = "CANCELLED"
        return 200, {"success": tx["state"] == "CANCELLED", "status": tx["state"]}
    if path == "/api/payment/android/finalize" and method == "POST":
        if tx["state"] == "PENDING":
            return 200, {"pending": True}
        if tx["state"] != "PAID":
            return 200, {"activated": False, "error": "Paiement annulé."}
        label, days = PACKS[tx["pack"]]
        if "code" not in tx:
            tx["code"] = _code()
            tx["end"] = (datetime.date.today() + datetime.timedelta(days=days)).strftime("%d/%m/%Y")
        slot = body.get("slotChoice", "1")
        backend.add_device(tx["code"], body.get("deviceKey", ""), body.get("deviceInfo", ""), slot)
        return 200, {"activated": True, "code": tx["code"], "pack": tx["pack"], "packLabel": label,
                     "slotLabel": SLOTS.get(slot, "—"), "subscriptionEndDate": tx["end"]}
    return 404, {"error": "introuvable"}

