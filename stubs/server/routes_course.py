"""Server stand-in: a course's details, joining and buying it, its lessons (HLS playlists and placeholder
segments, live addresses, play positions), notes, course search and share texts.

Courses with their sections and lessons are routes_main's STATE["courses"]; a joined or bought course id
is in user["courses"]; orders are STATE["orders"] {order_id, userid, type (1 course), subjectid,
status (0 unpaid, 1 paid), price, goodsname, ...}, made by the order area.
Seed: seed_course.json.
- "lesson_log": {userid, lessonid, playtime (s)}: the position each user last reported for a lesson,
  the latest report last (it gives the course's lastlesson).
- "course_notes": {id, userid, title, content, updatetime (s)}.
- "share_kinds": share type -> what is shared, as the text names it (2 course, 3 project, 5 evaluation result).
Lessons play at GET /hls/<lessonid>/<df1|df2|df3>/master.m3u8 -> index.m3u8 -> seg-0.ts, seg-1.ts, ...
"""
import math
import time
from urllib.parse import quote

from server import route, page, ok, Reply, user_of, paged, base_url, STATE
from routes_main import abs_url, course_by_id, course_row, lessons
from routes_study import comment_score

COMMENT_TYPES = {"video": 1, "live": 5}  # PUT_COMMENT types of a course; its comment_score is their mean
# definition -> (bandwidth, resolution, 188-byte TS packets a segment)
DEFINITIONS = {"df1": (400000, "640x360", 16), "df2": (800000, "960x540", 32), "df3": (1500000, "1280x720", 64)}


def null_packets(n):
    """n MPEG-TS null packets (sync byte 0x47, PID 0x1FFF): a valid stream that holds no media."""
    return (b"\x47\x1f\xff\x10" + b"\xff" * 184) * n


SEGMENT_BYTES = {df: null_packets(d[2]) for df, d in DEFINITIONS.items()}


def find_lesson(courseid, lessonid):
    c = course_by_id(courseid)
    lesson = next((x for x in lessons(c) if str(x["lessonid"]) == str(lessonid)), None) if c else None
    if lesson is None:
        raise Reply(1026, "课时不存在")
    return c, lesson


def course_of_lesson(lessonid):
    return next(((c, x) for c in STATE["courses"] for x in lessons(c) if str(x["lessonid"]) == str(lessonid)),
                (None, None))


def joined(u, c):
    return bool(u) and c["id"] in u.get("courses", [])


def position(u, lessonid):
    return next((r for r in STATE["lesson_log"] if r["userid"] == u["id"] and r["lessonid"] == lessonid), None)


@route("/study/course")
def course_content(p, files, req):
    u = user_of(p, required=False)
    c = course_by_id(p.get("courseid"))
    if c is None:
        raise Reply(1026, "课程不存在")
    course = {k: v for k, v in c.items() if k not in ("section", "recommend")}
    course.update(thumb=abs_url(req, c["thumb"]), avatar=abs_url(req, c["avatar"]),
                  aboutcontent=quote(c["aboutcontent"]),
                  comment_score=comment_score(COMMENT_TYPES[c["type"]], c["id"], c["comment_score"]))
    section = [{"id": s["id"], "sectionname": s["sectionname"],
                "lesson": [dict(x, courseId=c["id"], mediaId=x["lessonid"], chatroomId=c["chatroomId"])
                           for x in s["lesson"]]} for s in c["section"]]
    ids = [x["lessonid"] for x in lessons(c)]
    mine = [r["lessonid"] for r in STATE["lesson_log"] if u and r["userid"] == u["id"] and r["lessonid"] in ids]
    return ok(course=course, section=section, isbuy=1 if joined(u, c) else 0,
              lastlesson=str(mine[-1]) if mine else "")


@route("/study/coursebuy")
def add_course(p, files, req):
    u = user_of(p)
    c = course_by_id(p.get("courseid"))
    if c is None:
        raise Reply(1026, "课程不存在")
    if joined(u, c):
        return ok("您已加入该课程")
    if float(c["price"]) != 0:
        # a paid order has joined the course already (routes_order)
        unpaid = next((o for o in STATE["orders"] if o["userid"] == u["id"] and o["type"] == 1
                       and str(o["subjectid"]) == str(c["id"]) and o["status"] == 0), None)
        if unpaid is None:
            raise Reply(9002, "请先提交订单")
        raise Reply(1030, "该课程有未支付的订单", data={"order_id": unpaid["order_id"], "ordertype": unpaid["type"],
                                                    "price": unpaid["price"], "goodsname": unpaid["goodsname"]})
    u.setdefault("courses", []).append(c["id"])
    c["studentNum"] += 1
    return ok("加入课程成功")


@route("/study/lesson_data")
def lesson_data(p, files, req):
    u = user_of(p, required=False)
    c, lesson = find_lesson(p.get("courseid"), p.get("lessonid"))
    if lesson["free"] != 1 and not joined(u, c):
        if u is None:
            raise Reply(1006, "请先登录")
        raise Reply(9002, "请先加入或购买该课程")
    lid = lesson["lessonid"]
    r = position(u, lid) if u else None
    out = {"id": str(lid), "courseId": str(c["id"]), "roomId": c["chatroomId"], "title": lesson["title"],
           "vid": str(lid), "type": c["type"], "mediaUri": "", "rtmpUri": "", "lasttime": r["playtime"] if r else 0,
           "videolong": lesson["videotime"]}
    if c["type"] == "live":
        out["rtmpUri"] = "rtmp://%s/live/%s-%d" % (req.headers.get("Host", "127.0.0.1").split(":")[0],
                                                   c["chatroomId"], lid)
    else:
        urls = {df: "%s/hls/%d/%s/master.m3u8" % (base_url(req), lid, df) for df in DEFINITIONS}
        out.update(hlsUrls=urls, mediaUri=urls["df1"])
    return ok(courseTitle=c["title"], lesson=out)


@route("/study/lesson_log")
def lesson_log(p, files, req):
    u = user_of(p)
    c, lesson = course_of_lesson(p.get("lessonid"))
    if lesson is None:
        raise Reply(1026, "课时不存在")
    r = position(u, lesson["lessonid"])
    if r:
        STATE["lesson_log"].remove(r)
    playtime = max(0, min(int(p.get("playtime") or 0), lesson["videotime"]))
    STATE["lesson_log"].append({"userid": u["id"], "lessonid": lesson["lessonid"], "playtime": playtime})
    return ok()


@page("/hls")
def serve_hls(path, q, req):
    """/hls/<lessonid>/<df>/master.m3u8, .../index.m3u8 and .../seg-<n>.ts of a video lesson."""
    parts = path.split("/")
    if len(parts) != 5 or parts[3] not in DEFINITIONS:
        return None
    c, lesson = course_of_lesson(parts[2])
    if lesson is None or c["type"] != "video":
        return None
    bandwidth, resolution, _ = DEFINITIONS[parts[3]]
    count = max(1, min(5, math.ceil(lesson["videotime"] / 10)))
    length = lesson["videotime"] / count
    name = parts[4]
    if name == "master.m3u8":
        text = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=%d,RESOLUTION=%s\nindex.m3u8\n" % (bandwidth, resolution)
    elif name == "index.m3u8":
        text = ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:%d\n#EXT-X-MEDIA-SEQUENCE:0\n"
                % math.ceil(length)
                + "".join("#EXTINF:%.3f,\nseg-%d.ts\n" % (length, i) for i in range(count)) + "#EXT-X-ENDLIST\n")
    elif name.startswith("seg-") and name.endswith(".ts") and name[4:-3].isdigit() and int(name[4:-3]) < count:
        return "video/mp2t", SEGMENT_BYTES[parts[3]]
    else:
        return None
    return "application/vnd.apple.mpegurl", text.encode("utf-8")


@route("/member/member_note_list")
def note_list(p, files, req):
    u = user_of(p)
    notes = sorted((n for n in STATE["course_notes"] if n["userid"] == u["id"]),
                   key=lambda n: (n["updatetime"], n["id"]), reverse=True)
    return ok(list=[{k: n[k] for k in ("id", "title", "content", "updatetime")} for n in paged(notes, p)])


def my_note(u, noteid):
    n = next((n for n in STATE["course_notes"] if str(n["id"]) == str(noteid) and n["userid"] == u["id"]), None)
    if n is None:
        raise Reply(1026, "笔记不存在")
    return n


@route("/member/member_note")
def change_note(p, files, req):
    u = user_of(p)
    if p.get("noteid"):
        n = my_note(u, p["noteid"])
    else:
        n = {"id": max((x["id"] for x in STATE["course_notes"]), default=0) + 1, "userid": u["id"]}
        STATE["course_notes"].append(n)
    n.update(title=p.get("title", ""), content=p.get("content", ""), updatetime=int(time.time()))
    return ok("保存成功")


@route("/member/del_member_note")
def delete_note(p, files, req):
    STATE["course_notes"].remove(my_note(user_of(p), p.get("noteid")))
    return ok("删除成功")


@route("/search/get_taglist")
def tag_list(p, files, req):
    tags = {t["tagid"]: t["tagname"] for c in STATE["courses"] for t in c["tags"]}
    return ok(data=[{"tagid": str(k), "tagname": tags[k]} for k in sorted(tags)])


@route("/search/courese_search")
def course_search(p, files, req):
    u = user_of(p, required=False)
    words = (p.get("keywords") or "").strip()
    if p.get("type") == "2":
        found = [c for c in STATE["courses"] if any(str(t["tagid"]) == words for t in c["tags"])]
    else:
        found = [c for c in STATE["courses"] if words.lower() in (c["title"] + " " + c["teacher"]).lower()
                 or any(words == t["tagname"] for t in c["tags"])]
    return ok(data=[course_row(c, u, req) for c in paged(found, p)])


@route("/search/share_data")
def share_data(p, files, req):
    u = user_of(p, required=False)
    kind = STATE["share_kinds"].get(p.get("type") or "")
    if kind is None:
        raise Reply(1026, "暂无分享文案")
    who = (u.get("nickname") or u["mobile"]) if u else "我"
    return ok(data={"content": "%s在享学发现了%s，推荐给你，一起来学习吧！" % (who, kind)})
