"""Server stand-in: notices and announcements (read state, the unread count), organizations (invitations,
applications, leaving) and the FAQ with its H5 pages.

Seed: seed_message.json:
- "notices" {id, box ("notice": NOTICE_LIST, the 消息 tab; "message": MSG_LIST, the 公告 tab), userid
  (0: everyone), type (1 project invitation, 2 announcement, 3 organization invitation, 4 system), title,
  content, from, createtime (s), subjectid (the project or organization of types 1 and 3), answer (type 3:
  0 open, 1 accepted, 2 refused)}.
- "notice_reads" {userid, id}: who has opened which notice.
- "organizations" {id, name}; "organization_members" {userid, organize_id, status (0 applied, 1 member,
  2 removed), company, department, position, realname, contacts}. A member's organization ids are also
  in user["organizes"] (routes_account), kept in step here.
- "faq" {id, title, content (html)}, shown at GET /h5/member/faq_show/id/<id>/token/<token>.html.
Codes beside 1000 and 1006: 1001 bad input, 1026 none.
"""
import html

from server import route, ok, Reply, user_of, paged, STATE
from routes_main import H5_PAGES

for _m in STATE["organization_members"]:
    _u = next((x for x in STATE["users"] if x["id"] == _m["userid"]), None)
    if _u is not None and _m["status"] == 1 and _m["organize_id"] not in _u.setdefault("organizes", []):
        _u["organizes"].append(_m["organize_id"])


def visible(u):
    return [n for n in reversed(STATE["notices"]) if n["userid"] in (0, u["id"])]


def is_read(u, n):
    return any(r["userid"] == u["id"] and r["id"] == n["id"] for r in STATE["notice_reads"])


def box(p, name):
    u = user_of(p)
    rows = [n for n in visible(u) if n["box"] == name]
    return ok(noticelist=[dict({k: n[k] for k in ("id", "type", "title", "content", "createtime")},
                               isread=1 if is_read(u, n) else 0) for n in paged(rows, p)])


@route("/member/noticelist")
def notice_list(p, files, req):
    return box(p, "notice")


@route("/member/messagelist")
def message_list(p, files, req):
    return box(p, "message")


@route("/member/notice_num")
def unread_count(p, files, req):
    u = user_of(p)
    return ok(num=sum(1 for n in visible(u) if not is_read(u, n)))


@route("/member/noticelist_detail")
def notice_details(p, files, req):
    u = user_of(p)
    n = next((n for n in visible(u) if str(n["id"]) == p.get("id")), None)
    if n is None:
        raise Reply(1026, "消息不存在")
    if not is_read(u, n):
        STATE["notice_reads"].append({"userid": u["id"], "id": n["id"]})
    return ok(msginfo=dict({k: n[k] for k in ("type", "title", "content", "from", "createtime")},
                           id=n.get("subjectid", n["id"])))


def organization(oid):
    return next((o for o in STATE["organizations"] if str(o["id"]) == str(oid).strip()), None)


def membership(u, oid):
    return next((m for m in STATE["organization_members"] if m["userid"] == u["id"] and m["organize_id"] == oid), None)


@route("/member/agree_apply")
def confirm_invitation(p, files, req):
    u = user_of(p)
    n = next((n for n in visible(u) if n["type"] == 3 and str(n.get("subjectid")) == p.get("id")
              and n.get("answer") == 0), None)
    if n is None or organization(n["subjectid"]) is None:
        raise Reply(1026, "邀请不存在或已处理")
    if p.get("select") not in ("1", "2"):
        raise Reply(1001, "参数错误")
    n["answer"] = int(p["select"])
    if n["answer"] == 1:
        m = membership(u, n["subjectid"])
        if m is None:
            m = {"userid": u["id"], "organize_id": n["subjectid"]}
            STATE["organization_members"].append(m)
        m["status"] = 1
        if n["subjectid"] not in u["organizes"]:
            u["organizes"].append(n["subjectid"])
    return ok("已加入该机构" if n["answer"] == 1 else "已拒绝该邀请")


@route("/member/organize_list")
def organize_list(p, files, req):
    u = user_of(p)
    mine = [m for m in reversed(STATE["organization_members"]) if m["userid"] == u["id"]]
    return ok(list=[{"fromid": m["organize_id"], "organize_name": organization(m["organize_id"])["name"],
                     "status": m["status"]} for m in paged(mine, p)])


@route("/member/organize_del")
def leave_organize(p, files, req):
    u = user_of(p)
    o = organization(p.get("organizeid") or "")
    m = membership(u, o["id"]) if o else None
    if m is None:
        raise Reply(1026, "您不在该机构中")
    STATE["organization_members"].remove(m)
    if o["id"] in u["organizes"]:
        u["organizes"].remove(o["id"])
    return ok("已退出该机构")


@route("/member/add_organize")
def apply_organize(p, files, req):
    u = user_of(p)
    o = organization(p.get("organize_id") or "")
    if o is None:
        raise Reply(1026, "该机构不存在，请核对机构编号")
    fields = {k: (p.get(k) or "").strip() for k in ("company", "department", "position", "realname", "contacts")}
    if not fields["realname"] or not fields["contacts"]:
        raise Reply(1001, "请填写姓名和联系方式")
    m = membership(u, o["id"])
    if m and m["status"] != 2:
        raise Reply(1001, "您已申请或已加入该机构")
    if m is None:
        m = {"userid": u["id"], "organize_id": o["id"]}
        STATE["organization_members"].append(m)
    m.update(fields, status=0)
    return ok("申请已提交，请等待机构审核")


@route("/content/faq")
def faq_list(p, files, req):
    words = (p.get("keyword") or "").strip()
    found = [f for f in STATE["faq"] if words in f["title"] or words in f["content"]]
    return ok(list=[{"id": f["id"], "title": f["title"]} for f in paged(found, p)])


FAQ_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>%s</title></head>
<body><h3>%s</h3>
%s
<button onclick="if (window.JockeyBridge) JockeyBridge.send('backway', '')">返回</button>
</body></html>
"""


def faq_page(path, q, req):
    """/member/faq_show/id/<id>/token/<token>.html"""
    parts = path.split("/")
    fid = parts[parts.index("id") + 1] if "id" in parts[:-1] else ""
    f = next((f for f in STATE["faq"] if str(f["id"]) == fid.split(".")[0]), None)
    if f is None:
        return None
    title = html.escape(f["title"])
    return "text/html; charset=utf-8", (FAQ_PAGE % (title, title, f["content"])).encode("utf-8")


H5_PAGES["/member/faq_show"] = faq_page
