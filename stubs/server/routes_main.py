"""Server stand-in: the main tabs and the start (banner, course library, projects, 大家秀 lists,
version check with its apk, the H5 about page, placeholder images).

Seed: seed_main.json. Field names are those of the app's beans (bean/*.java), so records can be
copied into replies as they are. Image and media fields hold paths on this server ("/img/x.png");
abs_url() makes them absolute for the host the app called.
- "courses": {id, type "video"|"live", title, thumb, teacher, avatar, price, oldprice (strings,
  "0.00" is free), recommend (1: shown to SearchActivity's recommend=1), studentNum, pubLevel,
  comment_score, miniAbout, about, aboutcontent (html), chatroomId, startTime, startYear, endTime,
  endYear, play_status, tags [{tagid, tagname}],
  section [{id, sectionname, lesson [{lessonid, title, startTime, free, videotime (s), filesize, play_status}]}]}
  Lesson and section ids are unique across courses.
- "projects": {id, name, filepath (cover), tagname, num (learners), recommend, demand, harvest (html),
  crowd [{tagname}], tags [{tagname}],
  classes [{class_id, class_name, createtime (s), price, oldprice}],
  stages [{id, stagename, endtime, tasks [{taskid, taskname, typeid, typename, endtime, courses [course ids]
  (typeid 1 微课 and 5 在线辅导)}]}]}
  typeid: 1 微课, 2 作业, 3 考试, 4 测评, 5 在线辅导, 6 体验, 7 评测; records of the other kinds are keyed
  by taskid in their own areas' seeds.
- "banners": {adverid, type "video"|"live"|"project", subjectid (course or project id), filepath}
- "show_items" (大家秀, read by the show area too): {id, type "article"|"audio"|"video"|"imagetext"|
  "imageaudio"|"blend", userid (author), title, thumb, createtime (s), num (reads), free (1 free),
  price, try_see, publish (1 on shelf), tags [{tagid, tagname}], and by type: text (article html,
  audio note), audio + audio_time, video + video_time, detail_list (imagetext [{image, text}],
  imageaudio [{image, audio, audio_time}], blend [{type text|image|audio, text, long_time}])}
- "apk_versions": {versioncode, versionname, remark, must (1 forced), apk (served at /apk/<apk>)}
Per user (STATE["users"], see routes_account.py): "classes" [class ids joined], "courses" [course
ids joined or bought].
"""
import hashlib
import io
import struct
import zipfile
import zlib

from server import route, page, ok, user_of, paged, base_url, STATE

# H5 pages under /h5 by path prefix (after "/h5"): fn(path, query, req) -> (content_type, bytes).
# Other areas add theirs: from routes_main import H5_PAGES; H5_PAGES["/member/faq_show"] = fn
H5_PAGES = {}


def abs_url(req, path):
    return base_url(req) + path if path and path.startswith("/") else path


def course_by_id(cid):
    return next((c for c in STATE["courses"] if str(c["id"]) == str(cid)), None)


def project_by_id(pid):
    return next((p for p in STATE["projects"] if str(p["id"]) == str(pid)), None)


def project_of_class(class_id):
    return next((p for p in STATE["projects"] for c in p["classes"] if str(c["class_id"]) == str(class_id)), None)


def joined_class(user, project):
    """The id of the user's class in project, or 0."""
    mine = user.get("classes", []) if user else []
    return next((c["class_id"] for c in project["classes"] if c["class_id"] in mine), 0)


def lessons(course):
    return [lesson for s in course["section"] for lesson in s["lesson"]]


@route("/content/banner")
def banner(p, files, req):
    u = user_of(p, required=False)
    out = []
    for b in STATE["banners"]:
        if str(b["adverid"]) != (p.get("adverid") or "1"):
            continue
        item = {"type": b["type"], "subjectid": b["subjectid"], "exists": 0, "filepath": abs_url(req, b["filepath"])}
        project = project_by_id(b["subjectid"]) if b["type"] == "project" else None
        if project and joined_class(u, project):
            # TopBannerAdapter opens LearnActivity with subjectid as the class id when exists is 1
            item.update(exists=1, subjectid=joined_class(u, project))
        out.append(item)
    return ok(list=out)


def course_row(c, u, req):
    return {"id": str(c["id"]), "type": c["type"], "title": c["title"], "thumb": abs_url(req, c["thumb"]),
            "lesson_num": len(lessons(c)), "course_long": "%.1f" % (sum(x["videotime"] for x in lessons(c)) / 3600.0),
            "studentNum": c["studentNum"], "price": c["price"], "oldprice": c["oldprice"],
            "is_study": 1 if u and c["id"] in u.get("courses", []) else 0}


@route("/study/get_courese")
def course_lib(p, files, req):
    u = user_of(p, required=False)
    items = [c for c in STATE["courses"] if p.get("recommend") != "1" or c.get("recommend") == 1]
    return ok(data=[course_row(c, u, req) for c in paged(items, p)])


def project_row(pr, u, req):
    cid = joined_class(u, pr)
    return {"id": pr["id"], "class_id": cid, "exist": 1 if cid else 0, "name": pr["name"],
            "filepath": abs_url(req, pr["filepath"]), "num": pr["num"], "tagname": pr["tagname"],
            "price": min((c["price"] for c in pr["classes"]), key=float)}


@route("/study/projectlist")
def project_list(p, files, req):
    u = user_of(p, required=False)
    return ok(project=[project_row(pr, u, req) for pr in paged(STATE["projects"], p)])


@route("/show/contentlists")
def show_list(p, files, req):
    items = [s for s in STATE["show_items"] if s["publish"] == 1 and (not p.get("type") or s["type"] == p["type"])]
    # status 1 newest first, 0 most read first
    items.sort(key=lambda s: s["num"] if p.get("status") == "0" else s["createtime"], reverse=True)
    keys = ("id", "type", "title", "createtime", "num", "free", "price", "try_see")
    return ok(list=[dict({k: s[k] for k in keys}, thumb=abs_url(req, s["thumb"])) for s in paged(items, p)])


@route("/search/get_apklist")
def version_check(p, files, req):
    mine = int(p.get("versioncode") or 0)
    versions = sorted(STATE["apk_versions"], key=lambda v: v["versioncode"])
    newest = versions[-1]
    # forced when any version the caller lacks is forced
    must = 1 if any(v["must"] == 1 for v in versions if v["versioncode"] > mine) else 0
    return ok(data={"versioncode": str(newest["versioncode"]), "versionname": newest["versionname"],
                    "remark": newest["remark"], "filepath": base_url(req) + "/apk/" + newest["apk"], "must": must})


def placeholder_apk(name):
    """A small zip standing for the apk: enough bytes that the download shows progress."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_STORED) as z:
        z.writestr("placeholder.txt", ("%s: placeholder apk from the server stand-in\n" % name) * 800)
    return buf.getvalue()


APKS = {v["apk"]: placeholder_apk(v["apk"]) for v in STATE.get("apk_versions", [])}


@page("/apk")
def serve_apk(path, q, req):
    data = APKS.get(path[len("/apk/"):])
    return None if data is None else ("application/vnd.android.package-archive", data)


def placeholder_png(name, size=64):
    """A solid square in a colour taken from the name, so that different images look different."""
    rgb = hashlib.md5(name.encode("utf-8")).digest()[:3]
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


@page("/img")
def serve_img(path, q, req):
    return "image/png", placeholder_png(path)


ABOUT = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>关于我们</title></head>
<body><h2>关于我们</h2>
<p>享学是一款面向职场人的在线学习应用：课程库、学习项目、在线考试与大家秀。</p></body></html>
"""
H5_PAGES["/index/aboutus.html"] = lambda path, q, req: ("text/html; charset=utf-8", ABOUT.encode("utf-8"))


@page("/h5")
def serve_h5(path, q, req):
    rest = path[len("/h5"):]
    for prefix in sorted(H5_PAGES, key=len, reverse=True):
        if rest.startswith(prefix):
            return H5_PAGES[prefix](rest, q, req)
    return None
