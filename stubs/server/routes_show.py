"""Server stand-in: 大家秀 (show) reading and writing, and the show account (VIP, buying with coins).

Items are routes_main's STATE["show_items"] (see its doc); this area adds to them "try_detail_list"
(the trial part of imagetext, imageaudio and blend items) and "try_text" (of articles), from
seed_show.json's "show_extra" {item id: fields} at load and from CREATE_CONTENT. publish: 1 on the shelf,
2 taken down, 3 a draft. Seed: seed_show.json:
- "show_comments" {content_id, userid, content, createtime}, "show_likes" {content_id, userid},
  "show_buys" {content_id, userid}, "show_reads" {content_id, userid, time} (each reader's history),
  "show_complaints" (stored hand-ins).
- "coin_rate": yuan a coin is worth (QUERY_RATE); a user's coins are user["coins"] (none at the start).
- "show_vip_price" (GET_VIP_PRICE), "show_wechat" {appid, mch_id} for the WeChat prepay answers. WeChat
  never reports a payment here, so a VIP (user["vip_end"]) never starts and a WeChat buy unlocks nothing.
Pages: GET /show/index/pic_word?token&id&isFromSelf (an article; its buttons send the Jockey events
WordContentActivity handles through JockeyBridge.send), /show/index/service (the VIP agreement).
GET /media/<name>: silent MP3 (.mp3) or an empty MPEG-TS stream (others) for the items' media.
Codes beside 1000 and 1006: 1001 bad input, 1026 no such item, 1031 too few coins.
"""
import hashlib
import html
import json
import time
import uuid
from urllib.parse import urlparse

from server import route, page, ok, Reply, user_of, paged, new_id, save_upload, STATE
from routes_main import abs_url
from routes_course import null_packets

for _id, _extra in STATE["show_extra"].items():
    next(s for s in STATE["show_items"] if str(s["id"]) == _id).update(_extra)
STATE["seq"]["show"] = max([s["id"] for s in STATE["show_items"]] + [0])

MEDIA_KEYS = {"imagetext": ("image",), "imageaudio": ("image", "audio")}

# Pages under /show by path (after "/show"): fn(query, req) -> html text.
SHOW_PAGES = {}


def item_by_id(cid):
    return next((s for s in STATE["show_items"] if str(s["id"]) == str(cid)), None)


def readable(cid, u):
    """The item, if it is on the shelf or u wrote it; 1026 otherwise."""
    s = item_by_id(cid)
    if s is None or (s["publish"] != 1 and not (u and u["id"] == s["userid"])):
        raise Reply(1026, "该内容不存在或已下架")
    return s


def my_item(p, u):
    s = item_by_id(p.get("id"))
    if s is None or s["userid"] != u["id"]:
        raise Reply(1026, "该内容不存在")
    return s


def reader(p):
    """The user of the token; None without one (1006 for an unknown one)."""
    return user_of(p, required=bool(p.get("token")))


def of(kind, cid):
    return [r for r in STATE[kind] if str(r["content_id"]) == str(cid)]


def unlocked(s, u):
    return bool(u) and (u["id"] == s["userid"] or any(r["userid"] == u["id"] for r in of("show_buys", s["id"])))


def author(s):
    return next((x for x in STATE["users"] if x["id"] == s["userid"]), {})


def name_of(u):
    return u.get("nickname") or (u.get("mobile", "")[:3] + "****" + u.get("mobile", "")[-4:])


def count_read(s, u):
    s["num"] += 1
    if u:
        STATE["show_reads"][:] = [r for r in STATE["show_reads"] if not (r["userid"] == u["id"] and r["content_id"] == s["id"])]
        STATE["show_reads"].insert(0, {"content_id": s["id"], "userid": u["id"], "time": int(time.time())})


def part(s, rows, req):
    """Detail rows with their media paths made absolute."""
    out = []
    for r in rows:
        r = dict(r)
        for k in MEDIA_KEYS.get(s["type"], ("text",) if r.get("type") in ("image", "audio") else ()):
            r[k] = abs_url(req, r.get(k))
        out.append(r)
    return out


def details(s, u, req, full):
    """The {list: ...} of a *DetailsBean; full gives the whole item and its trial part (the editors)."""
    a = author(s)
    open_ = full or s["free"] == 1 or unlocked(s, u)
    content = {"filepath": abs_url(req, a.get("filepath", "")), "thumb": abs_url(req, s["thumb"]),
               "nickname": name_of(a) if a else "", "title": s["title"], "createtime": s["createtime"],
               "free": s["free"], "price": s["price"], "publish": 1 if s["publish"] == 1 else 0,
               "try_see": s["try_see"], "tags": s["tags"], "text": s.get("text", "")}
    if s["type"] == "audio":
        content.update(audio=abs_url(req, s["audio"]) if open_ else "", audio_time=s["audio_time"])
    if s["type"] == "video":
        content.update(video=abs_url(req, s["video"]) if open_ else "")
    trial = s.get("try_detail_list", []) if s["try_see"] == 1 else []
    out = {"views_num": s["num"], "comment_num": len(of("show_comments", s["id"])),
           "like_num": len(of("show_likes", s["id"])),
           "user_like": 1 if u and any(r["userid"] == u["id"] for r in of("show_likes", s["id"])) else 0,
           "is_buy": 1 if unlocked(s, u) else 0, s["type"] + "_content": content,
           "detail_list": part(s, s.get("detail_list", []) if open_ else trial, req)}
    if full:
        out["try_detail_list"] = part(s, s.get("try_detail_list", []), req)
    return out


@route("/show/content_info")
def content_info(p, files, req):
    u = reader(p)
    s = readable(p.get("id"), u)
    if p.get("type") and p["type"] != s["type"]:
        raise Reply(1026, "该内容不存在")
    count_read(s, u)
    return ok(list=details(s, u, req, False))


@route("/show/content_edit")
def content_edit(p, files, req):
    u = user_of(p)
    return ok(list=details(my_item(p, u), u, req, True))


def row(s, req, **keys):
    """A list row; keys renames createtime / num to the bean's names."""
    out = {"id": s["id"], "type": s["type"], "title": s["title"], "thumb": abs_url(req, s["thumb"]),
           "free": s["free"], "price": s["price"], "try_see": s["try_see"]}
    out[keys.get("createtime", "createtime")] = s["createtime"]
    out[keys.get("num", "num")] = s["num"]
    return out


def matches(s, words):
    return words.lower() in s["title"].lower() or any(words == t["tagname"] for t in s["tags"])


@route("/show/show_search")
def show_search(p, files, req):
    words = (p.get("keywords") or "").strip()
    found = [s for s in STATE["show_items"] if s["publish"] == 1 and matches(s, words)]
    found.sort(key=lambda s: s["createtime"], reverse=True)
    return ok(list=[row(s, req) for s in paged(found, p)])


@route("/show/views_list")
def views_list(p, files, req):
    u = user_of(p)
    words = (p.get("keyword") or "").strip()
    read = [item_by_id(r["content_id"]) for r in STATE["show_reads"] if r["userid"] == u["id"]]
    read = [s for s in read if s and matches(s, words)]
    return ok(list=[row(s, req, createtime="publish_time", num="views") for s in paged(read, p)])


@route("/show/content_list")
def my_writting(p, files, req):
    u = user_of(p)
    words = (p.get("keyword") or "").strip()
    mine = sorted((s for s in STATE["show_items"] if s["userid"] == u["id"] and matches(s, words)),
                  key=lambda s: s["createtime"], reverse=True)
    return ok(data=[dict(row(s, req, num="views_num"), publish=s["publish"]) for s in paged(mine, p)])


@route("/show/content_publish")
def up_or_down(p, files, req):
    s = my_item(p, user_of(p))
    if p.get("publish") not in ("1", "2"):
        raise Reply(1001, "参数错误")
    s["publish"] = int(p["publish"])
    return ok("操作成功", lastid=s["id"])


@route("/show/content_del")
def delete_writting(p, files, req):
    STATE["show_items"].remove(my_item(p, user_of(p)))
    return ok("删除成功")


@route("/show/comment_lists")
def comment_list(p, files, req):
    reader(p)
    # newest first; of two in one second, the later posted
    found = sorted(of("show_comments", p.get("content_id"))[::-1], key=lambda c: c["createtime"], reverse=True)
    rows = []
    for c in paged(found, p, int(p.get("limit") or 10)):
        w = next((x for x in STATE["users"] if x["id"] == c["userid"]), {})
        rows.append({"avatar": abs_url(req, w.get("filepath", "")), "nickname": name_of(w) if w else "",
                     "createtime": c["createtime"], "content": c["content"]})
    return ok(num=len(found), list=rows)


@route("/show/content_comment")
def send_comment(p, files, req):
    u = user_of(p)
    s = readable(p.get("content_id"), u)
    if not (p.get("content") or "").strip():
        raise Reply(1001, "评论内容不能为空")
    STATE["show_comments"].append({"content_id": s["id"], "userid": u["id"], "content": p["content"],
                                   "createtime": int(time.time())})
    return ok("评论成功", num=len(of("show_comments", s["id"])))


@route("/show/collect_content")
def like_it(p, files, req):
    u = user_of(p)
    s = readable(p.get("content_id"), u)
    likes = STATE["show_likes"]
    likes[:] = [r for r in likes if not (r["userid"] == u["id"] and r["content_id"] == s["id"])]
    if p.get("status") == "1":
        likes.append({"content_id": s["id"], "userid": u["id"]})
    return ok(favorite_num=len(of("show_likes", s["id"])))


@route("/show/content_complaint")
def complaint(p, files, req):
    u = user_of(p)
    s = item_by_id(p.get("content_id"))
    if s is None:
        raise Reply(1026, "该内容不存在")
    if not (p.get("content") or "").strip():
        raise Reply(1001, "请输入投诉的具体原因")
    STATE["show_complaints"].append({"content_id": s["id"], "userid": u["id"], "reason": p.get("reason", ""),
                                     "content": p["content"], "name": p.get("name", ""),
                                     "mobile": p.get("mobile", ""), "createtime": int(time.time())})
    return ok("提交成功")


@route("/account/rmbtoxb_rate")
def coin_rate(p, files, req):
    return ok(data=STATE["coin_rate"])


@route("/account/balance")
def balance(p, files, req):
    return ok(data="%.2f" % user_of(p).get("coins", 0))


def wechat_prepay():
    """What the app hands the WeChat SDK; the payment it starts is never reported back here."""
    w = STATE["show_wechat"]
    data = {"appid": w["appid"], "mch_id": w["mch_id"], "prepay_id": "wx" + uuid.uuid4().hex,
            "nonce_str": uuid.uuid4().hex, "timestamp": int(time.time())}
    signed = "&".join("%s=%s" % (k, data[k]) for k in sorted(data))
    return dict(data, newsign=hashlib.md5(signed.encode("utf-8")).hexdigest().upper())


@route("/showaccount/content_buy")
def buy_content(p, files, req):
    u = user_of(p)
    s = readable(p.get("content_id"), u)
    if s["free"] == 1 or unlocked(s, u):
        raise Reply(1001, "您已可阅读该内容")
    if p.get("payment") == "1":
        return ok(data=wechat_prepay())
    cost = round(float(s["price"]) / STATE["coin_rate"], 2)
    if u.get("coins", 0) < cost:
        raise Reply(1031, "余额不足")
    u["coins"] = round(u.get("coins", 0) - cost, 2)
    STATE["show_buys"].append({"content_id": s["id"], "userid": u["id"]})
    return ok("支付成功")


@route("/showaccount/vip_price")
def vip_price(p, files, req):
    return ok(data=STATE["show_vip_price"])


@route("/showaccount/open_vip")
def open_vip(p, files, req):
    user_of(p)
    if p.get("unit") not in ("month", "year") or not (p.get("quantity") or "").isdigit() or int(p["quantity"]) < 1:
        raise Reply(1001, "参数错误")
    return ok(data=wechat_prepay())


@route("/show/uploadfile")
def upload_file2(p, files, req):
    if "file" not in files:
        raise Reply(1001, "请选择文件")
    return ok("上传成功", file_url=save_upload(req, files["file"]))


ADTS_RATES = (96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)


def known_seconds(url):
    """The length the items give the media at url's path (seeded media, or one kept by an edit), else None."""
    path = urlparse(url or "").path
    for s in STATE["show_items"]:
        for r in [s] + s.get("detail_list", []) + s.get("try_detail_list", []):
            for k, t in (("audio", "audio_time"), ("video", "video_time"), ("text", "long_time")):
                if r.get(k) and urlparse(r[k]).path == path:
                    return r.get(t, 0)
    return None


def audio_seconds(url):
    """The length of an uploaded AAC (ADTS) recording, from its frame headers, or a known one; else 0."""
    if "/files/" not in (url or ""):
        return known_seconds(url) or 0
    data = STATE["files"].get(url.rsplit("/files/", 1)[-1], b"")
    i = samples = 0
    rate = 0
    while i + 7 <= len(data) and data[i] == 0xFF and data[i + 1] & 0xF0 == 0xF0:
        rate = ADTS_RATES[min((data[i + 2] >> 2) & 0xF, 12)]
        size = ((data[i + 3] & 3) << 11) | (data[i + 4] << 3) | (data[i + 5] >> 5)
        if size < 7:
            break
        samples += 1024 * (1 + (data[i + 6] & 3))
        i += size
    return round(samples / rate) if rate else 0


def rows_of(kind, text):
    """CREATE_CONTENT's content / try_content (a JSON array) as detail rows of the item type."""
    try:
        rows = json.loads(text) if text else []
    except ValueError:
        raise Reply(1001, "内容格式不正确")
    if kind == "imagetext":
        return [{"image": r.get("image", ""), "text": r.get("text", "")} for r in rows]
    if kind == "imageaudio":
        return [{"image": r.get("image", ""), "audio": r.get("audio", ""), "audio_time": audio_seconds(r.get("audio"))}
                for r in rows]
    return [{"type": r.get("type", "text"), "text": r.get("text", ""),
             "long_time": audio_seconds(r.get("text")) if r.get("type") == "audio" else 0} for r in rows]


@route("/show/content_insert")
def create_content(p, files, req):
    u = user_of(p)
    kind = p.get("type")
    if kind not in ("imagetext", "imageaudio", "blend") or p.get("publish") not in ("1", "3"):
        raise Reply(1001, "参数错误")
    if not (p.get("title") or "").strip():
        raise Reply(1001, "标题不能为空")
    if not p.get("thumb"):
        raise Reply(1001, "请上传内容封面")
    free = 0 if p.get("free") == "0" else 1
    if not free and not p.get("price"):
        raise Reply(1001, "价格不能为空")
    names = {str(t["tagid"]): t["tagname"] for x in STATE["courses"] + STATE["show_items"] for t in x["tags"]}
    fields = {"title": p["title"], "thumb": p["thumb"], "free": free, "price": "0.00" if free else p["price"],
              "try_see": 1 if p.get("try_see") == "1" else 0, "publish": int(p["publish"]),
              "tags": [{"tagid": int(t), "tagname": names[t]} for t in (p.get("tags") or "").split(",") if t in names],
              "detail_list": rows_of(kind, p.get("content")), "try_detail_list": rows_of(kind, p.get("try_content"))}
    if p.get("id"):
        s = my_item(p, u)
        if s["type"] != kind:
            raise Reply(1001, "参数错误")
        s.update(fields)
    else:
        s = dict(fields, id=new_id("show"), type=kind, userid=u["id"], createtime=int(time.time()), num=0)
        STATE["show_items"].append(s)
    return ok("发布成功" if s["publish"] == 1 else "保存成功", id=s["id"])


def button(label, event, key=None):
    """A button that sends event to the app, with {key: key} as its payload when key is given."""
    return '<button onclick="send(\'%s\'%s)">%s</button>\n' % (event, ", {key: '%s'}" % key if key else "", label)


PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>%s</title></head>
<body>
%s
<script>
function send(type, payload) { JockeyBridge.send(type, payload ? JSON.stringify(payload) : ""); }
</script>
</body></html>
"""


def pic_word(q, req):
    """An article: whole when free, bought or the reader's own, else its trial part and a buy button."""
    u = reader(q)
    s = item_by_id(q.get("id"))
    if s is None or s["type"] != "article" or (s["publish"] != 1 and not (u and u["id"] == s["userid"])):
        return PAGE % ("大家秀", "<p>该内容不存在或已下架</p>\n" + button("返回", "backway"))
    count_read(s, u)
    a = author(s)
    body = "<h2>%s</h2>\n<p>%s · %s · 阅读 %d</p>\n" % (
        html.escape(s["title"]), html.escape(name_of(a) if a else ""),
        time.strftime("%Y-%m-%d", time.localtime(s["createtime"])), s["num"])
    if s["free"] == 1 or unlocked(s, u):
        body += '<div id="content">%s</div>\n' % s["text"]
    else:
        body += '<div id="content">%s</div>\n<p>付费内容，购买后阅读全文（%s元）</p>\n' % (
            s.get("try_text", "") if s["try_see"] == 1 else "", html.escape(s["price"]))
        body += button("购买", "buyBtn")
    if q.get("isFromSelf") == "1" and u and u["id"] == s["userid"]:
        body += button("编辑", "editBtn")
        body += button("下架", "downBtn") if s["publish"] == 1 else button("上架", "upBtn")
        body += button("删除", "delBtn", s["publish"])
    else:
        body += button("全部评论(%d)" % len(of("show_comments", s["id"])), "andView")
        body += button("投诉", "complaint")
    body += button("返回", "backway")
    return PAGE % (html.escape(s["title"]), body)


SHOW_PAGES["/index/pic_word"] = pic_word

SERVICE = """<h2>大家秀会员服务协议</h2>
<p>一、会员在有效期内可在大家秀发布图文、图片配音和语音内容，并可为内容设置价格。</p>
<p>二、会员费用通过微信支付，支付成功后会员立即生效；会员到期后已发布的内容仍然保留。</p>
<p>三、发布的内容须为本人原创或已获授权，不得侵权、违法或低俗，否则平台有权下架。</p>
"""
SHOW_PAGES["/index/service"] = lambda q, req: PAGE % ("会员服务协议", SERVICE + button("同意", "agreebutton")
                                                     + button("不同意", "disagreebutton"))


@page("/show")
def serve_show(path, q, req):
    fn = SHOW_PAGES.get(path[len("/show"):].rstrip("/"))
    if fn is None:
        return None
    try:
        return "text/html; charset=utf-8", fn(q, req).encode("utf-8")
    except Reply as r:  # an unknown token
        return "text/html; charset=utf-8", (PAGE % ("大家秀", "<p>%s</p>\n" % r.body["msg"] + button("返回", "backway"))).encode("utf-8")


@page("/media")
def serve_media(path, q, req):
    seconds = known_seconds(path)
    if seconds is None:
        return None
    if path.endswith(".mp3"):
        # MPEG-2 layer III, 8 kbit/s, 16 kHz mono: 36-byte frames of 576 samples whose zeroed side
        # information decodes to silence
        return "audio/mpeg", (b"\xff\xf3\x18\xc0" + b"\x00" * 32) * max(1, round(seconds * 16000 / 576))
    return "video/mp2t", null_packets(64)
