"""Server stand-in: orders and paying them, the coin wallet's statement, recharge, and the 大家秀 account
(earnings, withdrawals, the bank card they go to).

Orders are STATE["orders"] {order_id, userid, type (1 course, 2 class), subjectid, status (0 unpaid,
1 paid, 2 cancelled), price, oldprice, goodsname, createtime, paytime (s, 0 unpaid)}; routes_course's
ADD_COURSE and routes_study's START_LEARN answer 1030 with an unpaid one and 9002 when there is none.
Paying with coins (BALANCE_PAY) takes user["coins"] (routes_show: none at the start; it serves
GET_BALANCE and QUERY_RATE) and joins the course (user["courses"]) or class (user["classes"]).
WeChat (GET_PARPER_ODER, BALANCE_RECHATGE) only answers prepay data: no payment is ever reported here,
so such an order stays unpaid and a recharge brings no coins.
Seed: seed_order.json:
- "orders" as above.
- "coin_log" {userid, createtime, type (1 in, 2 out), amount, remark}: the wallet statement, oldest first.
- "recharges" {userid, prepay_id, amount (coins), status (0 unpaid, 1 paid)}: BALANCE_RECHATGE's WeChat orders.
- "show_profits" {userid, order_id, createtime, amount (元), remark}: 大家秀 earnings, oldest first;
  a content bought with coins (routes_show's BUY_SHOW_CONTENT, wrapped here) adds its price to the
  author's and a line to the buyer's statement.
- "withdrawals" {userid, order_id, createtime, money, name (bank), card_number, status (0 审核中,
  1 提现成功, 2 银行处理中, 3 提现失败, 4 延迟处理)}. Cash = earnings less withdrawals not failed.
- "banks" {id, name}, "bank_branches" {id, bank_id, city (routes_account's region id), name}.
Codes beside 1000 and 1006: 1001 bad input, 1018 already joined, 1026 none, 1031 too few coins or cash.
Recharges stay unpaid: WeChat Pay's notice never comes here.
"""
import time

from server import route, ok, Reply, user_of, paged, new_id, ROUTES, STATE
from routes_main import abs_url, course_by_id, project_of_class
import routes_show


def serial(kind):
    """An order number: the time and a counter."""
    return time.strftime("%Y%m%d%H%M%S") + "%04d" % new_id(kind)


def money(x):
    return "%.2f" % float(x)


def subject_of(kind, subjectid):
    """(goodsname, price, oldprice, course or (project, class)) of what an order of kind buys."""
    if kind == 1:
        c = course_by_id(subjectid)
        if c is None:
            raise Reply(1026, "课程不存在")
        return c["title"], c["price"], c["oldprice"], c
    if kind == 2:
        project = project_of_class(subjectid)
        if project is None:
            raise Reply(1026, "班级不存在")
        k = next(k for k in project["classes"] if str(k["class_id"]) == str(subjectid))
        return "%s（%s）" % (project["name"], k["class_name"]), k["price"], k["oldprice"], (project, k)
    raise Reply(1001, "订单类型不正确")


def has_joined(u, kind, subjectid):
    return int(subjectid) in (u["courses"] if kind == 1 else u["classes"])


def join(u, o):
    """Gives the user what a paid order bought."""
    if has_joined(u, o["type"], o["subjectid"]):
        return
    if o["type"] == 1:
        u["courses"].append(int(o["subjectid"]))
        course_by_id(o["subjectid"])["studentNum"] += 1
    else:
        u["classes"].append(int(o["subjectid"]))
        project_of_class(o["subjectid"])["num"] += 1


def my_order(p, u, key="order_id"):
    o = next((o for o in STATE["orders"] if o["order_id"] == p.get(key) and o["userid"] == u["id"]), None)
    if o is None or o["status"] == 2:
        raise Reply(1026, "订单不存在")
    return o


def unpaid(o):
    if o["status"] == 1:
        raise Reply(1001, "该订单已支付")
    return o


def log_coins(u, kind, amount, remark):
    STATE["coin_log"].append({"userid": u["id"], "createtime": int(time.time()), "type": kind,
                              "amount": money(amount), "remark": remark})


@route("/order/addorder")
def put_order(p, files, req):
    u = user_of(p)
    kind = int(p["type"]) if (p.get("type") or "").isdigit() else 0
    name, price, oldprice, _ = subject_of(kind, p.get("subjectid"))
    subjectid = int(p["subjectid"])
    if float(price) == 0:
        raise Reply(1001, "免费内容无需购买")
    if has_joined(u, kind, subjectid):
        raise Reply(1018, "您已加入，无需购买")
    o = next((o for o in STATE["orders"] if o["userid"] == u["id"] and o["type"] == kind
              and o["subjectid"] == subjectid and o["status"] == 0), None)
    if o is None:
        o = {"order_id": serial("order"), "userid": u["id"], "type": kind, "subjectid": subjectid, "status": 0,
             "price": price, "oldprice": oldprice, "goodsname": name, "createtime": int(time.time()), "paytime": 0}
        STATE["orders"].append(o)
    return ok("订单已生成", order={"order_id": o["order_id"], "goodsname": o["goodsname"], "ordertype": o["type"],
                                "price": o["price"]})


@route("/account/pay")
def balance_pay(p, files, req):
    u = user_of(p)
    o = unpaid(my_order(p, u, "orderid"))
    price = float(o["price"])
    if u.get("coins", 0) < price:
        raise Reply(1031, "余额不足")
    u["coins"] = round(u.get("coins", 0) - price, 2)
    log_coins(u, 2, price, ("购买课程：" if o["type"] == 1 else "购买班级：") + o["goodsname"])
    o.update(status=1, paytime=int(time.time()))
    join(u, o)
    return ok("支付成功")


@route("/order/topay")
def wechat_order(p, files, req):
    unpaid(my_order(p, user_of(p), "orderid"))
    return ok(data=routes_show.wechat_prepay())


@route("/account/recharge")
def recharge(p, files, req):
    u = user_of(p)
    if not (p.get("amount") or "").isdigit() or int(p["amount"]) < 1:
        raise Reply(1001, "请输入充值数量")
    data = routes_show.wechat_prepay()
    STATE["recharges"].append({"userid": u["id"], "prepay_id": data["prepay_id"], "amount": int(p["amount"]), "status": 0})
    return ok(data=data)


@route("/member/orderlist")
def my_orders(p, files, req):
    u = user_of(p)
    mine = [o for o in reversed(STATE["orders"]) if o["userid"] == u["id"] and o["status"] != 2]
    if not mine:
        raise Reply(1026, "该用户下暂无订单！")
    return ok(data=[{"order_id": o["order_id"], "goodname": o["goodsname"], "type": o["type"], "price": o["price"],
                     "oldprice": o["oldprice"], "status": o["status"]} for o in paged(mine, p)])


@route("/member/orderinfo")
def order_details(p, files, req):
    o = my_order(p, user_of(p))
    if o["type"] == 1:
        c = course_by_id(o["subjectid"])
        goods = {"subjectid": c["id"], "goodname": c["title"], "course_type": c["type"]}
    else:
        goods = {"subjectid": o["subjectid"], "goodname": o["goodsname"], "course_type": ""}
    return ok(data={"order_id": o["order_id"], "ordername": o["goodsname"], "type": o["type"], "status": o["status"],
                    "money": o["price"], "createtime": o["createtime"], "paytime": o["paytime"], "goodlist": [goods]})


@route("/member/order_cancel")
def cancel_order(p, files, req):
    unpaid(my_order(p, user_of(p)))["status"] = 2
    return ok("订单已取消")


@route("/account/detailed_list")
def wallet_statement(p, files, req):
    u = user_of(p)
    rows = [r for r in reversed(STATE["coin_log"]) if r["userid"] == u["id"]]
    data = {}
    for r in paged(rows, p):
        year = time.strftime("%Y年", time.localtime(r["createtime"]))
        data.setdefault(year, []).append(dict({k: r[k] for k in ("createtime", "type", "amount", "remark")}, year=year))
    return ok(data=data)


# ---- 大家秀 earnings ----

_content_buy = ROUTES["/showaccount/content_buy"]


@route("/showaccount/content_buy")
def content_buy(p, files, req):
    """routes_show's buy; a buy with coins goes on the buyer's statement and into the author's earnings."""
    u = user_of(p)
    before = u.get("coins", 0)
    reply = _content_buy(p, files, req)
    if u.get("coins", 0) < before:
        s = routes_show.item_by_id(p["content_id"])
        log_coins(u, 2, before - u["coins"], "购买大家秀：" + s["title"])
        STATE["show_profits"].append({"userid": s["userid"], "order_id": serial("profit"), "createtime": int(time.time()),
                                      "amount": money(s["price"]), "remark": "《%s》被购买" % s["title"]})
    return reply


def earnings(u, since=0, until=None):
    return sum(float(r["amount"]) for r in STATE["show_profits"]
               if r["userid"] == u["id"] and r["createtime"] >= since and (until is None or r["createtime"] < until))


def cash(u):
    return earnings(u) - sum(float(w["money"]) for w in STATE["withdrawals"] if w["userid"] == u["id"] and w["status"] != 3)


@route("/show/show_member_info")
def show_info(p, files, req):
    u = user_of(p)
    now = time.localtime()
    today = time.mktime(now[:3] + (0, 0, 0, 0, 0, -1))
    month = time.mktime(now[:2] + (1, 0, 0, 0, 0, 0, -1))
    left = money(cash(u))
    end = u["vip_end"]
    return ok(list={"money": left, "isvip": 0 if not end else (1 if end > time.time() else 2),
                    "avatar": abs_url(req, u["filepath"]), "vip_end": end},
              money={"cash_money": left, "money": left, "today_money": money(earnings(u, today)),
                     "yes_money": money(earnings(u, today - 86400, today)),
                     "week_money": money(earnings(u, today - 6 * 86400)), "month_money": money(earnings(u, month))})


@route("/show/account_log")
def profit_list(p, files, req):
    u = user_of(p)
    rows = [r for r in reversed(STATE["show_profits"]) if r["userid"] == u["id"]]
    return ok(list=[{k: r[k] for k in ("order_id", "createtime", "amount", "remark")} for r in paged(rows, p)])


@route("/show/cash")
def withdraw(p, files, req):
    u = user_of(p)
    if not (p.get("money") or "").isdigit():
        raise Reply(1001, "请输入提现金额！")
    amount = int(p["money"])
    if amount > cash(u):
        raise Reply(1031, "可提现额度不足！")
    if amount < 500:
        raise Reply(1001, "单笔提现金额必须超500元！")
    if not u["bank"]:
        raise Reply(1001, "请先绑定银行卡")
    STATE["withdrawals"].append({"userid": u["id"], "order_id": serial("cash"), "createtime": int(time.time()),
                                 "money": money(amount), "name": u["bank"]["bankname"],
                                 "card_number": u["bank"]["card_number"], "status": 0})
    return ok("提现申请已提交")


@route("/show/account_cash")
def withdrawals(p, files, req):
    u = user_of(p)
    rows = [w for w in reversed(STATE["withdrawals"]) if w["userid"] == u["id"]]
    return ok(list=[{k: w[k] for k in ("order_id", "createtime", "money", "name", "card_number", "status")}
                    for w in paged(rows, p)])


# ---- the bank card ----

@route("/search/get_banklist")
def bank_list(p, files, req):
    return ok(list=[{"id": b["id"], "name": b["name"]} for b in STATE["banks"]])


@route("/search/get_bank_branch")
def branch_list(p, files, req):
    found = [{"id": b["id"], "name": b["name"]} for b in STATE["bank_branches"]
             if str(b["bank_id"]) == p.get("bank_id") and str(b["city"]) == p.get("city")]
    if not found:
        raise Reply(1026, "该城市暂无支行")
    return ok(list=found)


@route("/member/bind_bankcard")
def bind_bank(p, files, req):
    u = user_of(p)
    bank = next((b for b in STATE["banks"] if str(b["id"]) == p.get("bank")), None)
    branch = next((b for b in STATE["bank_branches"] if str(b["id"]) == p.get("branch_bank")), None)
    number = (p.get("card_number") or "").strip()
    if not (p.get("realname") or "").strip():
        raise Reply(1001, "请填入持卡人姓名！")
    if not number.isdigit():
        raise Reply(1001, "银行卡号格式不正确")
    if bank is None or branch is None or branch["bank_id"] != bank["id"]:
        raise Reply(1001, "请选择所属支行！")
    u["bank"] = {"bankname": bank["name"], "card_number": number, "realname": p["realname"].strip(),
                 "branch": branch["name"]}
    return ok("绑定成功")
