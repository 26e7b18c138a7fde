"""Licence-server stand-in (subscriptions.example and status-service.example's
/api/subscription/connect) for the subscription-code check and the code connection.
It always refuses: no code is valid here, so a stored code is revoked at the startup check
and no code can be connected.

  GET  /api/subscription?code=C       -> 403 {"valid": false, "error": ...}
  POST /api/subscription/connect      -> 403 {"valid": false, "error": ...}
"""

REFUSAL = {"valid": False, "error": "Code invalide ou expiré"}


def handle(method, path, query, body):
    if path in ("/api/subscription", "/api/subscription/connect"):
        return 403, REFUSAL
    return 404, {"error": "introuvable"}
