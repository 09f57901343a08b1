"""Server stand-in: the learning path (a project's classes, joining one, stages with their locks and
schedule, each task kind), exams and evaluations (papers, hand-in scored against the stored keys,
results, recommendations, collected and wrong questions, the shared evaluation page), forms, homework and
comments.

Projects with their classes, stages and tasks, and the courses, are routes_main's; a joined class id
is in user["classes"], a lesson's play position in STATE["lesson_log"] (routes_course). Orders are
STATE["orders"] {order_id, userid, type (1 course, 2 class), subjectid, status (0 unpaid, 1 paid),
price, goodsname}, made and paid by the order area.
Seed: seed_study.json.
- "study_tasks": taskid -> what a task holds beside routes_main's record: "papers" [paper ids]
  (typeid 3 exam, 7 evaluation), "form" (typeid 4 and 6), "homework" {title, content} (typeid 2).
- "study_forms": {id, fields [{id, type text|textarea|radio|checkbox, name, option [titles]}]}.
- "study_papers": {id, kind (3 exam, 7 evaluation), title, time (minutes, "0" no limit), content,
  portion [{id, title, remark, topic [{id, type radio|checkbox, title, value [{ident, value}], ...}]}]}.
  Exam topics hold answer ("A" or "A,C"), score (points) and remark, the paper passscore; evaluation
  options hold a score (1-5) and topics a dimensid; the paper has dimensions [{dimensid, name, courses,
  projects, conclu}], conclu and remark. A conclu is [[from, text], ...], highest first: a dimension's
  by its score, the paper's by the percent of the highest total.
- "study_comments": {type (1 video, 5 live, 3 exam, 7 evaluation), subject_id, userid, content, score,
  createtime}.
Kept per user (seeded empty): "study_results" {id, userid, paperid, kind, answers {topic id: choice},
score, right, error, empty, duration (s), dims [{dimensid, name, score, content}], createtime},
"study_form_answers" {userid, formid, choice, createtime}, "study_homework" {userid, taskid, grade
(0 not marked, 1 passed, 2 sent back), createtime}, "study_files" {id, userid, taskid, filename, type,
url, handed}, "study_collects" and "study_errors" {userid, topicid}.
A task is done (schedule 100) when its courses are learned (a video lesson by the part played, a live one
once entered), its homework handed in and not sent back, its papers handed in, its form sent. A stage
is done when all its tasks are; the first stage not done is open and those after it are locked.
"""
import html
import json
import math
import os
import time

from server import route, ok, Reply, user_of, paged, new_id, save_upload, STATE
from routes_account import UPLOADS
from routes_main import H5_PAGES, abs_url, course_by_id, project_by_id, project_of_class, joined_class, lessons, project_row, \
    course_row

STARTS = {}  # "userid:paperid" -> when the user first fetched the paper's questions


# ---- lookups ----

def find_class(class_id):
    project = project_of_class(class_id)
    if project is None:
        raise Reply(1026, "班级不存在")
    return project, next(c for c in project["classes"] if str(c["class_id"]) == str(class_id))


def find_task(taskid):
    for project in STATE["projects"]:
        for stage in project["stages"]:
            for task in stage["tasks"]:
                if str(task["taskid"]) == str(taskid):
                    return project, stage, task
    raise Reply(1026, "任务不存在")


def extra(task):
    return STATE["study_tasks"].get(str(task["taskid"]), {})


def find_paper(paperid, kind=None):
    paper = next((x for x in STATE["study_papers"] if str(x["id"]) == str(paperid)
                  and (kind is None or str(x["kind"]) == str(kind))), None)
    if paper is None:
        raise Reply(1026, "试卷不存在")
    return paper


def topics(paper):
    return [t for part in paper["portion"] for t in part["topic"]]


def find_topic(topicid):
    t = next((t for x in STATE["study_papers"] for t in topics(x) if str(t["id"]) == str(topicid)), None)
    if t is None:
        raise Reply(1026, "题目不存在")
    return t


def result_of(u, paper):
    return next((r for r in STATE["study_results"] if r["userid"] == u["id"] and r["paperid"] == paper["id"]), None)


def user_by_id(uid):
    return next((x for x in STATE["users"] if x["id"] == uid), {})


# ---- schedules and locks, from what the user did ----

def course_schedule(u, course):
    """0-100: the part of the video lessons played, live lessons counting once entered."""
    played = {r["lessonid"]: r["playtime"] for r in STATE["lesson_log"] if r["userid"] == u["id"]}
    total = done = 0
    for lesson in lessons(course):
        total += lesson["videotime"]
        if lesson["lessonid"] in played:
            done += lesson["videotime"] if course["type"] == "live" else min(played[lesson["lessonid"]], lesson["videotime"])
    return int(100 * done / total) if total else 0


def homework_of(u, task):
    return next((h for h in STATE["study_homework"] if h["userid"] == u["id"] and h["taskid"] == task["taskid"]), None)


def form_answer(u, formid):
    return next((a for a in STATE["study_form_answers"] if a["userid"] == u["id"] and str(a["formid"]) == str(formid)), None)


def task_schedule(u, task):
    kind, more = task["typeid"], extra(task)
    if kind in (1, 5):
        courses = [course_by_id(c) for c in task.get("courses", [])]
        return int(sum(course_schedule(u, c) for c in courses) / len(courses)) if courses else 0
    if kind == 2:
        h = homework_of(u, task)
        return 100 if h and h["grade"] != 2 else 0
    if kind in (3, 7):
        papers = more.get("papers", [])
        taken = [p for p in papers if result_of(u, find_paper(p))]
        return int(100 * len(taken) / len(papers)) if papers else 0
    if kind in (4, 6):
        return 100 if form_answer(u, more.get("form")) else 0
    return 0


def stage_states(u, project):
    """[(stage, status, [(task, schedule)])]: status 1 done, 2 open, 3 locked."""
    out, open_seen = [], False
    for stage in project["stages"]:
        tasks = [(t, task_schedule(u, t)) for t in stage["tasks"]]
        if open_seen:
            status = 3
        elif all(s == 100 for _, s in tasks):
            status = 1
        else:
            status, open_seen = 2, True
        out.append((stage, status, tasks))
    return out


def my_project(u, projectid):
    project = project_by_id(projectid)
    if project is None:
        raise Reply(1026, "项目不存在")
    if not joined_class(u, project):
        raise Reply(1008, "您还没有参加该项目")
    return project


def my_task(p):
    u = user_of(p)
    project, stage, task = find_task(p.get("taskid"))
    if not joined_class(u, project):
        raise Reply(1008, "您还没有参加该项目")
    return u, project, task


# ---- projects and classes ----

@route("/study/projectinfo")
def project_content(p, files, req):
    u = user_of(p, required=False)
    project = project_by_id(p.get("projectid"))
    if project is None:
        raise Reply(1026, "项目不存在")
    info = {k: project[k] for k in ("name", "demand", "harvest", "crowd", "tags")}
    info.update(class_id=joined_class(u, project), thumb=abs_url(req, project["filepath"]))
    return ok(data={"project": info, "stage": [{"stagename": s["stagename"], "endtime": s["endtime"]}
                                               for s in project["stages"]]})


@route("/study/project_class")
def project_class(p, files, req):
    project = project_by_id(p.get("project_id"))
    return ok(**{"class": paged(project["classes"] if project else [], p)})


@route("/study/open_study")
def start_learn(p, files, req):
    u = user_of(p)
    project, klass = find_class(p.get("classid"))
    if klass["class_id"] in u["classes"]:
        raise Reply(1018, "您已参加该班级，直接学习")
    if float(klass["price"] or 0) != 0:
        orders = [o for o in STATE.setdefault("orders", []) if o["userid"] == u["id"] and o["type"] == 2
                  and str(o["subjectid"]) == str(klass["class_id"])]
        if not any(o["status"] == 1 for o in orders):
            unpaid = next((o for o in orders if o["status"] == 0), None)
            if unpaid is None:
                raise Reply(9002, "请先提交订单")
            raise Reply(1030, "该班级有未支付的订单", data={
                "order_id": unpaid["order_id"], "ordertype": unpaid["type"], "price": unpaid["price"],
                "goodsname": unpaid.get("goodsname", klass["class_name"])})
    u["classes"].append(klass["class_id"])
    project["num"] += 1
    return ok("开始学习")


@route("/study/project")
def get_project(p, files, req):
    u = user_of(p)
    project, klass = find_class(p.get("classid"))
    if klass["class_id"] not in u["classes"]:
        raise Reply(1008, "您还没有参加该班级")
    states = stage_states(u, project)
    schedules = [s for _, _, tasks in states for _, s in tasks]
    return ok(data={"project": {"name": project["name"], "schedule": int(sum(schedules) / len(schedules)) if schedules else 0},
                    "stage": [{"id": st["id"], "projectid": project["id"], "stagename": st["stagename"],
                               "endtime": st["endtime"], "status": status} for st, status, _ in states]})


@route("/study/stage_task")
def get_task(p, files, req):
    u = user_of(p)
    project = my_project(u, p.get("projectId"))
    stage = next((s for s in project["stages"] if str(s["id"]) == str(p.get("stageId"))), None)
    if stage is None:
        raise Reply(1026, "阶段不存在")
    out = []
    for t in stage["tasks"]:
        more = extra(t)
        h = homework_of(u, t) if t["typeid"] == 2 else None
        value = more.get("form", ",".join(str(x) for x in more.get("papers", [])))
        out.append({"taskid": t["taskid"], "projectid": project["id"], "stageid": stage["id"], "taskname": t["taskname"],
                    "tasktype": str(t["typeid"]), "taskvalue": str(value), "schedule": task_schedule(u, t),
                    "endtime": t["endtime"], "typeid": t["typeid"], "workstatus": h["grade"] if h else 0,
                    "typename": t["typename"]})
    return ok(data=out)


# ---- tasks: courses, tutoring, homework, forms ----

def task_courses(u, task, req):
    out = []
    for c in (course_by_id(x) for x in task.get("courses", [])):
        start = (c["startYear"] + "-" + c["startTime"]) if c.get("startYear") else c.get("startTime", "")
        out.append({"id": c["id"], "type": c["type"], "title": c["title"], "teacher": c["teacher"],
                    "thumb": abs_url(req, c["thumb"]), "starttime": start, "schedule": course_schedule(u, c)})
    return out


@route("/study/onlinestudy")
def micro_class(p, files, req):
    u, project, task = my_task(p)
    courses = task_courses(u, task, req)
    return ok(courselist=courses, taskinfo={
        "taskname": task["taskname"], "endtime": task["endtime"], "schedule": task_schedule(u, task),
        "coursenum": len(courses), "course_notend": sum(1 for c in courses if c["schedule"] < 100)})


@route("/study/coachlist")
def tutoring(p, files, req):
    u, project, task = my_task(p)
    return ok(courselist=task_courses(u, task, req), taskinfo={"taskname": task["taskname"], "endtime": task["endtime"]})


FILE_TYPES = {1: "ppt pptx", 2: "doc docx", 3: "xls xlsx", 4: "pdf", 5: "mp4 avi mov mkv 3gp flv",
              6: "mp3 wav amr m4a aac", 7: "jpg jpeg png gif bmp webp"}


def add_file(u, taskid, f, req):
    ext = os.path.splitext(f["filename"] or "")[1][1:].lower()
    kind = next((k for k, v in FILE_TYPES.items() if ext and ext in v.split()), 0)
    rec = {"id": str(new_id("study_file")), "userid": u["id"], "taskid": taskid, "filename": f["filename"],
           "type": kind, "url": save_upload(req, f), "handed": False}
    STATE["study_files"].append(rec)
    return rec


def upload_homework_file(p, files, req, u):
    """UPLOAD_FILE1 type 2: one homework attachment, handed in later with UPLOAD_HOMEWORK."""
    if "file" not in files:
        raise Reply(1001, "请选择文件")
    project, stage, task = find_task(p.get("taskid"))
    rec = add_file(u, task["taskid"], files["file"], req)
    return ok("上传成功", id=rec["id"], filetype=rec["type"], filepath=rec["url"])


UPLOADS["2"] = upload_homework_file


@route("/study/get_workinfo")
def homework_info(p, files, req):
    u, project, task = my_task(p)
    work = extra(task).get("homework", {"title": task["taskname"], "content": ""})
    h = homework_of(u, task)
    status = "2" if h is None or h["grade"] == 2 else str(h["grade"])
    handed = [f for f in STATE["study_files"] if f["userid"] == u["id"] and f["taskid"] == task["taskid"] and f["handed"]]
    return ok(data={"title": work["title"], "content": work["content"], "status": status,
                    "files": [{"id": f["id"], "filename": f["filename"], "type": f["type"]} for f in handed]})


@route("/study/work_submit")
def homework_submit(p, files, req):
    u, project, task = my_task(p)
    h = homework_of(u, task)
    if h and h["grade"] != 2:
        raise Reply(1011, "作业已提交")
    ids = [x for x in (p.get("attachmentid") or "").split(",") if x]
    mine = [f for f in STATE["study_files"] if f["userid"] == u["id"] and f["taskid"] == task["taskid"]]
    chosen = [f for f in mine if f["id"] in ids] + [add_file(u, task["taskid"], f, req) for f in files.values()]
    if not chosen and not any(f["handed"] for f in mine):
        raise Reply(1001, "请先添加作业附件")
    for f in chosen:
        f["handed"] = True
    if h:
        STATE["study_homework"].remove(h)
    STATE["study_homework"].append({"userid": u["id"], "taskid": task["taskid"], "grade": 0, "createtime": int(time.time())})
    return ok("作业提交成功")


@route("/member/delete_uploaddata")
def delete_file(p, files, req):
    u = user_of(p)
    f = next((f for f in STATE["study_files"] if f["id"] == p.get("attachmentid") and f["userid"] == u["id"]), None)
    if f is None:
        raise Reply(1026, "文件不存在")
    h = next((h for h in STATE["study_homework"] if h["userid"] == u["id"] and h["taskid"] == f["taskid"]), None)
    if f["handed"] and h and h["grade"] != 2:
        raise Reply(1011, "作业已提交，不能删除")
    STATE["study_files"].remove(f)
    return ok("删除成功")


def form_of(task):
    formid = extra(task).get("form")
    form = next((f for f in STATE["study_forms"] if f["id"] == formid), None)
    if form is None:
        raise Reply(1026, "表单不存在")
    return form


@route("/study/frominfo")
def form_info(p, files, req):
    u, project, task = my_task(p)
    form = form_of(task)
    fields = [dict(f, option=json.dumps(f.get("option", []), ensure_ascii=False)) for f in form["fields"]]
    body = {"taskinfo": {"endtime": task["endtime"], "taskvalue": str(form["id"])}, "field": fields}
    a = form_answer(u, form["id"])
    if a:
        raise Reply(1011, "您已提交过", choice=a["choice"], **body)
    return ok(**body)


def submit_form(u, p):
    form = next((f for f in STATE["study_forms"] if str(f["id"]) == str(p.get("paperid"))), None)
    if form is None:
        raise Reply(1026, "表单不存在")
    a = form_answer(u, form["id"])
    if a:
        raise Reply(1011, "您已提交过", choice=a["choice"])
    answers = parse_answers(p, 1001)
    choice = {f["id"]: str(answers.get(f["id"]) or "") for f in form["fields"]}
    empty = next((f for f in form["fields"] if not choice[f["id"]].strip()), None)
    if empty is not None:
        raise Reply(1001, "请填写：" + empty["name"])
    STATE["study_form_answers"].append({"userid": u["id"], "formid": form["id"], "choice": choice,
                                        "createtime": int(time.time())})
    return ok("提交成功")


# ---- papers ----

def task_papers(u, kind):
    """The papers of this kind in the user's projects, then those taken elsewhere."""
    ids = [pid for project in STATE["projects"] if joined_class(u, project)
           for stage in project["stages"] for t in stage["tasks"] for pid in extra(t).get("papers", [])]
    ids += [r["paperid"] for r in STATE["study_results"] if r["userid"] == u["id"]]
    out = []
    for pid in ids:
        paper = find_paper(pid)
        if paper["kind"] == kind and paper not in out:
            out.append(paper)
    return out


def score_text(x):
    return ("%.1f" % x).rstrip("0").rstrip(".")


def paper_row(u, paper):
    r = result_of(u, paper)
    row = {"id": str(paper["id"]), "title": paper["title"], "time": paper["time"],
           "schedule": 100 if r else 0, "pass": 0, "score": ""}
    if r and paper["kind"] == 3:
        row.update(score=score_text(r["score"]), **{"pass": 1 if r["score"] >= paper["passscore"] else 0})
    return row


def paper_list(p, kind):
    u, project, task = my_task(p)
    rows = [paper_row(u, find_paper(x)) for x in extra(task).get("papers", [])]
    rows = [r for r in rows if find_paper(r["id"])["kind"] == kind]
    taken = sum(1 for r in rows if r["schedule"] == 100)
    return ok(examlist=rows, taskinfo={
        "taskname": task["taskname"], "endtime": task["endtime"], "examnum": len(rows),
        "exam_pass": sum(1 for r in rows if r["pass"]), "exam_notend": len(rows) - taken,
        "schedule": int(100 * taken / len(rows)) if rows else 0})


@route("/study/examlist")
def exam_list(p, files, req):
    return paper_list(p, 3)


@route("/study/evalualist")
def evaluate_list(p, files, req):
    return paper_list(p, 7)


def comment_score(kind, subject_id, default=""):
    """The mean score of the comments on a subject, as text ("4.5"), or default when none."""
    scores = [c["score"] for c in STATE["study_comments"] if c["type"] == str(kind) and c["subject_id"] == str(subject_id)]
    return score_text(sum(scores) / len(scores)) if scores else default


@route("/study/exam_describe")
def paper_details(p, files, req):
    u = user_of(p)
    paper = find_paper(p.get("examid"), p.get("type"))
    parts = paper["portion"]
    return ok(examinfo={
        "title": paper["title"], "time": paper["time"], "content": paper["content"],
        "peoples": len({r["userid"] for r in STATE["study_results"] if r["paperid"] == paper["id"]}),
        "status": 1 if result_of(u, paper) else 0, "comment_score": comment_score(paper["kind"], paper["id"]),
        "alltopics": len(topics(paper)), "portion_num": len(parts), "portion": [{"topics": len(x["topic"])} for x in parts]})


def questions(p, kind):
    u = user_of(p)
    paper = find_paper(p.get("examid"), kind)
    STARTS.setdefault("%d:%d" % (u["id"], paper["id"]), time.time())
    collected = {c["topicid"] for c in STATE["study_collects"] if c["userid"] == u["id"]}
    return ok(examinfo={"id": str(paper["id"]), "title": paper["title"], "time": paper["time"], "alltopics": len(topics(paper))},
              portion=[{"id": str(part["id"]), "title": part["title"], "remark": part["remark"],
                        "topic": [{"id": str(t["id"]), "type": t["type"], "title": t["title"],
                                   "collect": 1 if t["id"] in collected else 0,
                                   "value": [{"ident": v["ident"], "value": v["value"]} for v in t["value"]]}
                                  for t in part["topic"]]} for part in paper["portion"]])


@route("/study/exam_info")
def exam_questions(p, files, req):
    return questions(p, 3)


@route("/study/evalua_info")
def evaluate_questions(p, files, req):
    return questions(p, 7)


def parse_answers(p, code):
    try:
        answers = json.loads(p.get("answer") or "{}")
    except ValueError:
        answers = None
    if not isinstance(answers, dict):
        raise Reply(code, "答案格式不正确")
    return answers


def letters(choice):
    """"c, A" -> "A,C": the letters chosen, in order, whatever order they were tapped in."""
    return ",".join(sorted({x.strip().upper() for x in str(choice or "").split(",") if x.strip()}))


def conclusion(levels, value):
    return next((text for low, text in levels if value >= low), "")


def submit_paper(u, p, kind):
    paper = find_paper(p.get("paperid"), kind)
    if result_of(u, paper):
        raise Reply(1011, "您已交过卷")
    answers = {str(k): letters(v) for k, v in parse_answers(p, 9001).items()}
    started = STARTS.pop("%d:%d" % (u["id"], paper["id"]), time.time())
    r = {"id": new_id("study_result"), "userid": u["id"], "paperid": paper["id"], "kind": kind,
         "answers": {str(t["id"]): answers.get(str(t["id"]), "") for t in topics(paper)},
         "duration": int(time.time() - started), "createtime": int(time.time())}
    if kind == 3:
        right = [t for t in topics(paper) if r["answers"][str(t["id"])] == letters(t["answer"])]
        wrong = [t for t in topics(paper) if r["answers"][str(t["id"])] and t not in right]
        r.update(score=sum(t["score"] for t in right), right=len(right), error=len(wrong),
                 empty=len(topics(paper)) - len(right) - len(wrong))
        mine = {e["topicid"] for e in STATE["study_errors"] if e["userid"] == u["id"]}
        STATE["study_errors"].extend({"userid": u["id"], "topicid": t["id"]} for t in wrong if t["id"] not in mine)
    else:
        picked = {str(t["id"]): next((v["score"] for v in t["value"] if v["ident"] == r["answers"][str(t["id"])]), 0)
                  for t in topics(paper)}
        dims = []
        for d in paper["dimensions"]:
            mine = [picked[str(t["id"])] for t in topics(paper) if t["dimensid"] == d["dimensid"]]
            score = round(sum(mine) / len(mine), 1) if mine else 0
            dims.append({"dimensid": d["dimensid"], "name": d["name"], "score": score, "content": conclusion(d["conclu"], score)})
        r.update(score=sum(picked.values()), dims=dims)
    STATE["study_results"].append(r)
    return ok("交卷成功")


@route("/study/submit_from")
def submit(p, files, req):
    u = user_of(p)
    kind = p.get("type")
    if kind == "1":
        return submit_form(u, p)
    if kind in ("3", "7"):
        return submit_paper(u, p, int(kind))
    raise Reply(1001, "类型不正确")


def my_result(p, kind):
    u = user_of(p)
    paper = find_paper(p.get("examid"), kind)
    r = result_of(u, paper)
    if r is None:
        raise Reply(1026, "您还没有交卷")
    return u, paper, r


def minutes(seconds):
    return "%d分钟" % math.ceil(seconds / 60.0)


@route("/study/exam_result")
def exam_result(p, files, req):
    u, paper, r = my_result(p, p.get("type") or 3)
    keys = {str(t["id"]): letters(t.get("answer")) for t in topics(paper)}
    return ok(paper_name=paper["title"], alltopics=len(topics(paper)), duration=minutes(r["duration"]),
              paper_time="不限时" if paper["time"] == "0" else paper["time"] + "分钟",
              right_num=r.get("right", 0), error_num=r.get("error", 0), empty_num=r.get("empty", 0),
              result=score_text(r["score"]),
              details=[{"id": k, "choice": v, "right": 1 if v and v == keys[k] else 0} for k, v in r["answers"].items()],
              paper=[{"title": part["title"], "topic": [
                  {"id": str(t["id"]), "type": t["type"], "title": t["title"], "answer": t.get("answer", ""),
                   "remark": t.get("remark", ""), "value": [{"value": v["value"]} for v in t["value"]]}
                  for t in part["topic"]]} for part in paper["portion"]])


@route("/study/evalua_result")
def evaluate_result(p, files, req):
    u, paper, r = my_result(p, 7)
    percent = 100.0 * r["score"] / (5 * len(topics(paper)))
    return ok(result_id=str(r["id"]), paper_name=paper["title"], result_remark=paper.get("remark", ""),
              result={"allscore": r["score"], "paper_conclu": conclusion(paper["conclu"], percent),
                      "dimens_conclu": r["dims"]})


SHARE_PAGE = """<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<title>%s</title></head>
<body><h2>%s</h2><p>%s</p><ul>%s</ul></body></html>
"""


def evaluate_share_page(path, q, req):
    """/study/evalua_share/id/<result id>.html: the evaluation result that EvaluaResultActivity shares."""
    rid = path.rsplit("/", 1)[-1].split(".")[0]
    r = next((r for r in STATE["study_results"] if str(r["id"]) == rid and r["kind"] == 7), None)
    if r is None:
        return None
    paper = find_paper(r["paperid"])
    title = html.escape(paper["title"])
    total = html.escape(conclusion(paper["conclu"], 100.0 * r["score"] / (5 * len(topics(paper)))))
    dims = "".join("<li>%s %s：%s</li>" % (html.escape(d["name"]), score_text(d["score"]), html.escape(d["content"]))
                   for d in r["dims"])
    return "text/html; charset=utf-8", (SHARE_PAGE % (title, title, total, dims)).encode("utf-8")


H5_PAGES["/study/evalua_share/id/"] = evaluate_share_page


def weak_dimensions(p):
    """The dimensions of the user's evaluation scored below 4 of 5, weakest first."""
    u, paper, r = my_result(p, 7)
    scores = {d["dimensid"]: d["score"] for d in r["dims"]}
    weak = sorted((d for d in paper["dimensions"] if scores[d["dimensid"]] < 4), key=lambda d: scores[d["dimensid"]])
    return u, weak


def unique(ids):
    return [x for i, x in enumerate(ids) if x not in ids[:i]]


@route("/study/commend_course")
def recommend_course(p, files, req):
    u, weak = weak_dimensions(p)
    courses = [course_by_id(c) for c in unique([c for d in weak for c in d["courses"]])]
    if not courses:
        raise Reply(1026, "暂无推荐课程")
    return ok(list=[{k: c[k] for k in ("id", "type", "title", "price", "oldprice")} for c in courses])


@route("/study/commend_project")
def recommend_project(p, files, req):
    u, weak = weak_dimensions(p)
    projects = [project_by_id(x) for x in unique([x for d in weak for x in d["projects"]])]
    if not projects:
        raise Reply(1026, "暂无推荐项目")
    return ok(list=[{"id": x["id"], "class_id": joined_class(u, x), "exist": 1 if joined_class(u, x) else 0,
                     "name": x["name"], "tagname": x["tagname"]} for x in projects])


# ---- comments (any subject, by type + subject id) ----

@route("/study/submit_comment")
def put_comment(p, files, req):
    u = user_of(p)
    content = (p.get("content") or "").strip()
    if not content:
        raise Reply(1001, "评论内容不能为空")
    if not p.get("type") or not p.get("subject_id"):
        raise Reply(1001, "评论对象不正确")
    try:
        score = max(0, min(5, int(float(p.get("score") or 0))))
    except ValueError:
        raise Reply(1001, "评分不正确")
    STATE["study_comments"].append({"type": p["type"], "subject_id": p["subject_id"], "userid": u["id"],
                                    "content": content, "score": score, "createtime": int(time.time())})
    return ok("评论成功")


@route("/study/get_comment")
def get_comment(p, files, req):
    kind = {"video": "1", "live": "5", "exam": "3", "evaluate": "7"}.get(p.get("type"), p.get("type"))  # lists ask by name
    found = [c for c in STATE["study_comments"] if c["type"] == kind and c["subject_id"] == p.get("subject_id")]
    found.sort(key=lambda c: c["createtime"], reverse=True)
    out = []
    for c in paged(found, p):
        who = user_by_id(c["userid"])
        out.append({"img": who.get("filepath", ""), "name": who.get("nickname") or who.get("mobile", ""),
                    "createtime": str(c["createtime"]), "content": c["content"], "score": str(c["score"])})
    return ok(comment=out)


# ---- collected and wrong questions ----

@route("/study/collect")
def collect(p, files, req):
    u = user_of(p)
    t = find_topic(p.get("topicid"))
    if not any(c["userid"] == u["id"] and c["topicid"] == t["id"] for c in STATE["study_collects"]):
        STATE["study_collects"].append({"userid": u["id"], "topicid": t["id"]})
    return ok("收藏成功")


@route("/member/cancel_collect")
def cancel_collect(p, files, req):
    u = user_of(p)
    t = find_topic(p.get("topicid"))
    STATE["study_collects"][:] = [c for c in STATE["study_collects"] if not (c["userid"] == u["id"] and c["topicid"] == t["id"])]
    return ok("已取消收藏")


def topic_rows(u, records, p):
    collected = {c["topicid"] for c in STATE["study_collects"] if c["userid"] == u["id"]}
    out = []
    for rec in paged([r for r in records if r["userid"] == u["id"]][::-1], p):
        t = find_topic(rec["topicid"])
        out.append({"id": t["id"], "title": t["title"], "type": t["type"], "shoucang": 1 if t["id"] in collected else 0,
                    "answer": letters(t.get("answer")), "remark": t.get("remark", ""),
                    "value": [{"ident": v["ident"], "value": v["value"]} for v in t["value"]]})
    return out


@route("/member/collect")
def my_collection(p, files, req):
    u = user_of(p)
    return ok(collect=topic_rows(u, STATE["study_collects"], p))


@route("/member/member_error")
def my_errors(p, files, req):
    u = user_of(p)
    return ok(collect=topic_rows(u, STATE["study_errors"], p))


@route("/member/del_error")
def delete_error(p, files, req):
    u = user_of(p)
    mine = [e for e in STATE["study_errors"] if e["userid"] == u["id"] and str(e["topicid"]) == str(p.get("topicid"))]
    if not mine:
        raise Reply(1026, "错题不存在")
    STATE["study_errors"].remove(mine[0])
    return ok("删除成功")


# ---- the user's lists ----

@route("/member/exam")
def my_exams(p, files, req):
    u = user_of(p)
    rows = []
    for paper in paged(task_papers(u, 3), p):
        r = result_of(u, paper)
        rows.append({"paperid": paper["id"], "title": paper["title"], "issubmit": 1 if r else 0,
                     "time": int(paper["time"]), "result": score_text(r["score"]) if r else ""})
    return ok(examlist=rows)


@route("/member/evalualist")
def my_evaluations(p, files, req):
    u = user_of(p)
    return ok(evalualist=[{"paperid": x["id"], "title": x["title"], "issubmit": 1 if result_of(u, x) else 0,
                           "createtime": int(x["time"])} for x in paged(task_papers(u, 7), p)])


@route("/member/courselist")
def my_courses(p, files, req):
    u = user_of(p)
    courses = [course_by_id(c) for c in u["courses"]][::-1]
    return ok(courselist=[dict(course_row(c, u, req), id=c["id"]) for c in paged(courses, p)])


@route("/member/member_project_list")
def my_projects(p, files, req):
    u = user_of(p)
    projects = [x for x in STATE["projects"] if joined_class(u, x)]
    if not projects:
        raise Reply(1008, "您还没有参加任何项目")
    return ok(project=[project_row(x, u, req) for x in paged(projects, p)])


@route("/member/myradar")
def my_radar(p, files, req):
    """Per joined project: the dimension scores of the user's first and latest evaluation in it."""
    u = user_of(p)
    out = []
    for project in STATE["projects"]:
        cid = joined_class(u, project)
        ids = {pid for s in project["stages"] for t in s["tasks"] for pid in extra(t).get("papers", [])}
        mine = sorted((r for r in STATE["study_results"] if r["userid"] == u["id"] and r["kind"] == 7
                       and r["paperid"] in ids), key=lambda r: (r["createtime"], r["id"]))
        if not cid or not mine:
            continue
        first, last = ([{"name": d["name"], "score": d["score"]} for d in r["dims"]] for r in (mine[0], mine[-1]))
        out.append({"class_id": cid, "project_name": project["name"], "tagname": project["tagname"],
                    "thumb": abs_url(req, project["filepath"]), "addtime": mine[-1]["createtime"],
                    "first_radar": first, "first_radar_date": mine[0]["createtime"],
                    "last_radar": last, "last_radar_date": mine[-1]["createtime"]})
    if not out:
        raise Reply(1026, "暂无能力雷达")
    return ok(data=out)
