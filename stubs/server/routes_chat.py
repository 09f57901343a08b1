"""Server stand-in: the chat that the Hyphenate replacement (stubs/com/hyphenate) talks to, and the app's
chat-room paths (/Message/...). Protocol: the top of stubs/com/hyphenate/chat/EMClient.java.

IM user names are "xiangxue<user id>" for every registered user, plus the support account "xiangxue",
which acknowledges each one-to-one message it gets (OnlineConsultationActivity). Chat rooms are the live
courses' chatroomId. Room messages are kept as STATE["chat_messages"] (seeded from seed_course.json):
they are the rooms' history for GET_CHAT_HISTORY.
"""
import json
import time
import uuid

from server import route, ok, Reply, user_of, new_id, save_upload, STATE

SUPPORT = "xiangxue"
SESSIONS = {}  # session -> {"user": name, "rooms": [room ids], "queue": [messages]}
PENDING = {}  # user name -> messages sent while it had no session
ONLINE = {}  # room id -> the online count last reported by ADD_CHAT_ROOM


def user_by_name(name):
    """The registered user of an IM name "xiangxue<id>", else None."""
    rest = (name or "")[len(SUPPORT):] if (name or "").startswith(SUPPORT) else None
    return next((u for u in STATE["users"] if rest and str(u["id"]) == rest), None)


def rooms():
    return {c["chatroomId"] for c in STATE["courses"] if c.get("chatroomId")}


def session_of(p):
    s = SESSIONS.get(p.get("session") or "")
    if s is None:
        raise Reply(201, "not logged in")
    return s


def room_of(p, code=600, msg="unknown room"):
    roomid = p.get("roomid") or ""
    if roomid not in rooms():
        raise Reply(code, msg)
    return roomid


def room_reply(roomid):
    members = {s["user"] for s in SESSIONS.values() if roomid in s["rooms"]}
    return ok(room={"id": roomid, "member_count": len(members)})


def deliver(to, msg):
    sessions = [s for s in SESSIONS.values() if s["user"] == to]
    for s in sessions:
        s["queue"].append(msg)
    if not sessions:
        PENDING.setdefault(to, []).append(msg)


def message(frm, to, chat_type, body_type, content="", url="", filename="", attrs=None):
    msg = {"msg_id": str(new_id("chat_msg")), "from": frm, "to": to, "chat_type": chat_type,
           "body_type": body_type, "attrs": attrs or {}, "time": int(time.time() * 1000)}
    msg.update({"content": content} if body_type == "txt" else {"url": url, "filename": filename})
    return msg


@route("/chat/login")
def chat_login(p, files, req):
    name = p.get("username") or ""
    if name != SUPPORT and user_by_name(name) is None:
        raise Reply(204, "unknown user")
    if not p.get("password"):
        raise Reply(202, "wrong password")
    session = uuid.uuid4().hex
    SESSIONS[session] = {"user": name, "rooms": [], "queue": PENDING.pop(name, [])}
    return ok(session=session)


@route("/chat/logout")
def chat_logout(p, files, req):
    SESSIONS.pop(p.get("session") or "", None)
    return ok()


@route("/chat/join_room")
def join_room(p, files, req):
    s, roomid = session_of(p), room_of(p)
    if roomid not in s["rooms"]:
        s["rooms"].append(roomid)
    return room_reply(roomid)


@route("/chat/leave_room")
def leave_room(p, files, req):
    s = session_of(p)
    if p.get("roomid") in s["rooms"]:
        s["rooms"].remove(p["roomid"])
    return ok()


@route("/chat/room_info")
def room_info(p, files, req):
    session_of(p)
    return room_reply(room_of(p))


@route("/chat/upload")
def chat_upload(p, files, req):
    session_of(p)
    if "file" not in files:
        raise Reply(400, "no file")
    return ok(url=save_upload(req, files["file"]))


@route("/chat/send")
def chat_send(p, files, req):
    s = session_of(p)
    try:
        attrs = json.loads(p.get("attrs") or "{}")
    except ValueError:
        attrs = {}
    to, chat_type, body_type = p.get("to") or "", p.get("chat_type") or "", p.get("body_type") or "txt"
    msg = message(p.get("from") or s["user"], to, chat_type, body_type, p.get("content", ""), p.get("url", ""),
                  p.get("filename", ""), attrs if isinstance(attrs, dict) else {})
    if chat_type == "chat":
        if to != SUPPORT and user_by_name(to) is None:
            raise Reply(204, "unknown user")
        deliver(to, msg)
        if to == SUPPORT and s["user"] != SUPPORT:
            what = "您的消息：“%s”" % msg["content"] if body_type == "txt" else "您的图片 %s" % msg["filename"]
            deliver(s["user"], message(SUPPORT, s["user"], "chat", "txt", "客服已收到%s，稍后为您解答。" % what))
    else:
        roomid = room_of({"roomid": to})
        if roomid not in s["rooms"]:
            raise Reply(601, "not a member of the room")
        STATE["chat_messages"].append(msg)
        for other in SESSIONS.values():
            if other is not s and roomid in other["rooms"]:
                other["queue"].append(msg)
    return ok(msg_id=msg["msg_id"], time=msg["time"])


@route("/chat/poll")
def chat_poll(p, files, req):
    s = session_of(p)
    messages, s["queue"] = s["queue"], []
    return ok(messages=messages)


def nickname(name):
    if name == "admin":
        return name
    if name == SUPPORT:
        return "客服"
    u = user_by_name(name)
    return (u.get("nickname") or u["mobile"]) if u else None


@route("/message/join_chatroom")
def add_chat_room(p, files, req):
    user_of(p)
    roomid = room_of(p, 1026, "聊天室不存在")
    ONLINE[roomid] = int(p.get("online") or 0)
    return ok(online=ONLINE[roomid])


@route("/message/get_chatroom_msglog")
def chat_history(p, files, req):
    roomid = room_of(p, 1026, "聊天室不存在")
    data = [{"nickname": nickname(m["from"]) or m["from"], "content": m["content"],
             "type": m["attrs"].get("type", 99)}
            for m in STATE["chat_messages"] if m["to"] == roomid and m["body_type"] == "txt"]
    if not data:
        raise Reply(1026, "暂无聊天记录")
    return ok(data=data)


@route("/message/get_username")
def user_nickname(p, files, req):
    name = nickname(p.get("from"))
    if name is None:
        raise Reply(1026, "用户不存在")
    return ok(nickname=name)
