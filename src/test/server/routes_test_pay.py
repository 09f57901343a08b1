"""Tests alone: WeChat Pay's notice that a user's last recharge was paid, /test/wechat_paid {mobile}.

Loaded only by a server stand-in that the tests start (ServerStandIn names this folder in
XIANGXUE_SERVER_EXTRA); the stand-in itself has no such path, so nothing is ever paid there.
"""
from server import route, ok, Reply, STATE
from routes_order import log_coins


@route("/test/wechat_paid")
def wechat_paid(p, files, req):
    u = next((u for u in STATE["users"] if u["mobile"] == p.get("mobile")), None)
    r = next((r for r in reversed(STATE["recharges"]) if u and r["userid"] == u["id"] and r["status"] == 0), None)
    if r is None:
        raise Reply(1026, "没有待支付的充值")
    r["status"] = 1
    u["coins"] = round(u.get("coins", 0) + r["amount"], 2)
    log_coins(u, 1, r["amount"], "微信充值")
    return ok()
