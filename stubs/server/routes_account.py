"""Server stand-in: the member paths (register, SMS code, login, password, WeChat login and binding,
log out, profile, regions, avatar upload, bindings, feedback, push tags, VIP state).

Seed: seed_account.json: "users", "regions" [{region_id, region_name, parent_id (0: a province)}],
"feedback" (stored hand-ins). A user is a dict; missing keys take USER_DEFAULTS:
    id, mobile, password, nickname, signature, sex (0 unset, 1 男, 2 女), birthday (s, 0 unset),
    birthplace and domicile ("provinceId|cityId"), company, position, email, filepath (avatar URL),
    integral, classes [class ids joined], courses [course ids joined or bought], organizes
    [organisation ids], vip_end (s, 0: never a VIP), wechat ({openid, unionid, nickname} or None),
    bank ({bankname, card_number} or None).
Seeded accounts: 13800000001 / 123456 (id 1, in class 21, course 1), 13800000002 / 123456 (id 2),
13800000003 / 123456 (id 3, in class 21 and organisation 1; the WeChat binding tests bind it) and
13800000004 / 123456 (id 4, a 大家秀 author with earnings in seed_order.json and a bound card).
Codes beside 1000 and 1006: 1001 bad input, 1002 wrong SMS code, 1003 number already registered,
1004 number not registered, 1005 wrong password, 1021 nickname taken, 1036 WeChat account not bound.
"""
import copy
import json
import random
import re
import time
import uuid

from server import route, ok, Reply, user_of, save_upload, STATE

USER_DEFAULTS = {"password": "", "nickname": "", "signature": "", "sex": 0, "birthday": 0, "birthplace": "",
                 "domicile": "", "company": "", "position": "", "email": "", "filepath": "", "integral": 0,
                 "classes": [], "courses": [], "organizes": [], "vip_end": 0, "wechat": None, "bank": None}
for _u in STATE["users"]:
    for _k, _v in USER_DEFAULTS.items():
        _u.setdefault(_k, copy.deepcopy(_v))

# UPLOAD_FILE1 handlers by the "type" field: fn(p, files, req, user) -> reply. Other areas add
# theirs (HomeWorkActivity sends type 2): from routes_account import UPLOADS
UPLOADS = {}


def user_by_mobile(mobile):
    return next((u for u in STATE["users"] if u["mobile"] == mobile), None)


def new_user(mobile, **fields):
    u = dict(copy.deepcopy(USER_DEFAULTS), id=max([x["id"] for x in STATE["users"]] + [0]) + 1, mobile=mobile)
    u.update(fields)
    STATE["users"].append(u)
    return u


def check_code(p):
    """Spends the SMS code sent to p["mobile"]; 1002 when it is not the one sent."""
    mobile = p.get("mobile") or ""
    if not p.get("code") or STATE["sms"].get(mobile) != p["code"]:
        raise Reply(1002, "验证码错误")
    del STATE["sms"][mobile]


def login_reply(u, msg):
    token = uuid.uuid4().hex
    STATE["tokens"][token] = u
    return ok(msg, token=token, userid=u["id"])


@route("/member/mobile_code")
def mobile_code(p, files, req):
    mobile = p.get("mobile") or ""
    if not re.match(r"^1[3-9][0-9]{9}$", mobile):
        raise Reply(1001, "手机号码格式不正确")
    u = user_by_mobile(mobile)
    if p.get("type") == "register" and u:
        raise Reply(1003, "该手机号已注册")
    if not p.get("type") and not u:  # password reset
        raise Reply(1004, "该手机号未注册")
    STATE["sms"][mobile] = "%06d" % random.randint(0, 999999)
    return ok("验证码已发送")


@route("/member/register")
def register(p, files, req):
    if user_by_mobile(p.get("mobile")):
        raise Reply(1003, "该手机号已注册")
    check_code(p)
    if not p.get("password"):
        raise Reply(1001, "密码不能为空")
    return login_reply(new_user(p["mobile"], password=p["password"]), "注册成功")


@route("/member/login")
def login(p, files, req):
    u = user_by_mobile(p.get("mobile"))
    if u is None:
        raise Reply(1004, "该手机号未注册")
    if p.get("type") == "2":
        check_code(p)
    elif not u["password"] or u["password"] != p.get("password"):
        raise Reply(1005, "密码错误")
    return login_reply(u, "登录成功")


@route("/member/updatepwd")
def update_pwd(p, files, req):
    u = user_by_mobile(p.get("mobile"))
    if u is None:
        raise Reply(1004, "该手机号未注册")
    check_code(p)
    if not p.get("password"):
        raise Reply(1001, "密码不能为空")
    u["password"] = p["password"]
    return ok("密码修改成功")


def wechat_user(p):
    return next((u for u in STATE["users"] if u["wechat"] and (u["wechat"]["openid"] == p.get("openid")
                                                             or p.get("unionid") and u["wechat"]["unionid"] == p.get("unionid"))), None)


@route("/member/wechat_login")
def wechat_login(p, files, req):
    u = wechat_user(p)
    if u is None:
        raise Reply(1036, "请绑定手机号")
    return login_reply(u, "登录成功")


@route("/member/bind_member_sns")
def bind_user(p, files, req):
    check_code(p)
    u = user_by_mobile(p["mobile"])
    if u is None:
        sex = p.get("sex") or "0"
        u = new_user(p["mobile"], nickname=p.get("nickname") or "", filepath=p.get("avatar") or "",
                     sex=int(sex) if sex in ("1", "2") else 0)
    u["wechat"] = {"openid": p.get("openid") or "", "unionid": p.get("unionid") or "", "nickname": p.get("nickname") or ""}
    return login_reply(u, "绑定成功")


@route("/member/logout")
def logout(p, files, req):
    user_of(p)
    del STATE["tokens"][p["token"]]
    return ok()


def region_names(ids):
    """"provinceId|cityId" -> "省 市" as ResetUserInforActivity shows it."""
    names = {str(r["region_id"]): r["region_name"] for r in STATE["regions"]}
    return " ".join(names.get(i, "") for i in ids.split("|")) if ids else ""


@route("/member/get_member_info")
def member_info(p, files, req):
    u = user_of(p)
    keys = ("nickname", "signature", "sex", "birthday", "company", "position", "mobile", "email", "filepath", "integral")
    return ok(memberinfo=dict({k: u[k] for k in keys}, userid=u["id"],
                              birthplace=region_names(u["birthplace"]), domicile=region_names(u["domicile"])))


EDITABLE = {"nickname": str, "signature": str, "company": str, "position": str, "sex": int, "birthday": int,
            "birthplace": str, "domicile": str}


@route("/member/memberinfo_edit")
def edit_data(p, files, req):
    u = user_of(p)
    try:
        data = {k: EDITABLE[k](v) for k, v in json.loads(p.get("data") or "{}").items() if k in EDITABLE}
    except (ValueError, AttributeError):
        raise Reply(1001, "资料格式不正确")
    if "nickname" in data and any(x is not u and x["nickname"] == data["nickname"] for x in STATE["users"]):
        raise Reply(1021, "该用户名已被使用")
    u.update(data)
    return ok("修改成功")


@route("/member/region")
def region(p, files, req):
    parent = int(p.get("parent_id") or 0)
    return ok(list=[{"region_id": r["region_id"], "region_name": r["region_name"]}
                    for r in STATE["regions"] if r["parent_id"] == parent])


def upload_avatar(p, files, req, u):
    if "file" not in files:
        raise Reply(1001, "请选择图片")
    u["filepath"] = save_upload(req, files["file"])
    return ok("上传成功", filepath=u["filepath"])


UPLOADS["1"] = upload_avatar


@route("/member/uploaddata")
def upload_file(p, files, req):
    u = user_of(p)
    fn = UPLOADS.get(p.get("type") or "")
    if fn is None:
        raise Reply(1001, "不支持的上传类型")
    return fn(p, files, req, u)


@route("/member/check_bind")
def check_bind(p, files, req):
    u = user_of(p)
    bank, wx = u["bank"], u["wechat"]
    return ok(data={"bank": {"isbind": 1 if bank else 0, "bankname": bank["bankname"] if bank else "",
                             "card_number": bank["card_number"] if bank else ""},
                    "wechat": {"isbind": 1 if wx else 0, "nickname": wx["nickname"] if wx else ""}})


@route("/member/complaint_feedback")
def feedback(p, files, req):
    u = user_of(p)
    if not (p.get("content") or "").strip():
        raise Reply(1001, "请填写反馈内容")
    STATE["feedback"].append({"userid": u["id"], "content": p["content"], "createtime": int(time.time())})
    return ok()


@route("/member/user_class_organize")
def class_organize(p, files, req):
    u = user_of(p)
    return ok(data={"class": [{"id": c} for c in u["classes"]], "organize": [{"id": o} for o in u["organizes"]]})


@route("/show/check_isvip")
def is_vip(p, files, req):
    u = user_of(p)
    end = u["vip_end"]
    return ok(isvip=0 if not end else (1 if end > time.time() else 2), vip_end=end)
