#!/usr/bin/env python3
# Stand-in for the app's server (the game community backend that the app's httpservice classes call).
# It is not that server: a small local replacement that does the work behind each call from its own
# in-memory state (accounts, games, articles, community posts, replies, favourites and subscriptions,
# gift codes, feedback, uploads), seeded from seed.json beside it, plus placeholder pictures for the
# seeded picture names, the update-check XML and a generated download. Python 3 standard library only.
#
#   python3 stubs/server.py [--port 80] [--seed stubs/seed.json] [--update-version 2]
#
# The JVM that runs the app points the code's host names here with -Djdk.net.hosts.file=stubs/hosts.
# Routes match on the path only (the Host header is ignored); a leading /index.php is optional.
# Admin: POST /__reset restores the seed state; POST /__update?version=N sets the version update.xml offers.
import argparse
import copy
import json
import os
import re
import struct
import sys
import threading
import traceback
import zlib
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
IMG = "http://www.gamehost.example/img/"
UPLOADS = "http://www.gamehost.example/upload/"
APK_URL = "http://www.app-server.example/download/gamespirit.apk"
APK_SIZE = 2 * 1024 * 1024
PAGE = 10  # rows per page; `page` is 1-based
THIRD_PARTY = ("1", "2", "3")  # login usertype: QQ, Sina, WeChat (no password; the account is made on first login)


def now():
	return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def num(v):
	try:
		return int(str(v).strip())
	except (TypeError, ValueError):
		return None


def ids(v):
	return [n for n in (num(x) for x in (v or "").split(",")) if n is not None]


def img(name):
	"""Seeded picture names live under /img/; stored full URLs (uploads) pass through."""
	if not name:
		return ""
	return name if "://" in name else IMG + name


def joined(names):
	"""The app's list format: every entry followed by a comma ("a,b,"), as its readers strip the last char."""
	return "".join(img(n) + "," for n in names)


def paged(rows, page):
	p = max(1, num(page) or 1)
	return rows[(p - 1) * PAGE:p * PAGE]


def newest(rows):
	"""Top rows first, then newest first (times are "yyyy-MM-dd HH:mm:ss", so text order is time order)."""
	return sorted(rows, key=lambda r: (r.get("top", "0") == "1", r["time"], r["id"]), reverse=True)


class State:
	def __init__(self, seed):
		d = copy.deepcopy(seed)
		self.users = {u["uid"]: u for u in d["users"]}
		for u in self.users.values():
			u.setdefault("usertype", "0")
			u.setdefault("hasnews", False)
		self.games = {g["id"]: g for g in d["games"]}
		self.articles = {a["id"]: a for a in d["articles"]}
		self.posts = {p["id"]: p for p in d["posts"]}
		self.replies = {r["id"]: r for r in d["replies"]}
		self.gifts = {g["id"]: g for g in d["gifts"]}
		for g in self.gifts.values():
			g["next_tao"] = 0
		self.banners, self.home, self.about = d["banners"], d["home"], d["about"]
		self.favs = {}
		self.feedback = []
		self.uploads = {}
		self.next = {"user": max(self.users, default=0) + 1, "post": max(self.posts, default=0) + 1,
			"reply": max(self.replies, default=0) + 1, "fav": 1, "upload": 1}

	def new_id(self, kind):
		n = self.next[kind]
		self.next[kind] = n + 1
		return n

	# ---- helpers -------------------------------------------------------------------------------
	def author(self, o):
		"""(name, picture URL) of a post's or reply's writer; users' current profile wins."""
		u = self.users.get(o.get("author_id") or o.get("uid"))
		if u:
			return u["nickname"], img(u.get("picture"))
		return o.get("author", ""), img(o.get("picture"))

	def replies_on(self, maintype, item):
		return sorted((r for r in self.replies.values() if r["maintype"] == maintype and r["item"] == item),
			key=lambda r: (r["time"], r["id"]))

	def fav(self, uid, data_id, datatype):
		for f in self.favs.values():
			if f["uid"] == uid and f["data_id"] == data_id and f["datatype"] == datatype:
				return f
		return None

	def hasnews(self, uid):
		u = self.users.get(num(uid))
		return "1" if u and u["hasnews"] else "0"

	def game_json(self, g, uid=None, full=True):
		o = {"id": str(g["id"]), "title": g["title"], "gamecategory": "".join(c + "," for c in g["category"]),
			"intro": g["intro"], "content": g["content"], "gamebg": img("bg_g%d.png" % g["id"]),
			"gameicon": img("icon_g%d.png" % g["id"]), "version": g["version"], "publishtime": g["publishtime"],
			"updatetime": g["updatetime"], "producer": g["producer"], "size": g["size"], "grade": g["grade"],
			"top": g.get("top", "0"), "recommend": g.get("recommend", "0")}
		if full:
			subs = [f for f in self.favs.values() if f["datatype"] == "4" and f["data_id"] == g["id"]]
			o["subscription"] = str(g.get("subs", 0) + len(subs))
			o["subscribe"] = "1" if any(f["uid"] == uid for f in subs) else "0"
			o["gameimages"] = joined(["shot_g%d_1.png" % g["id"], "shot_g%d_2.png" % g["id"]])
		return o

	def article_row(self, a):
		return {"id": str(a["id"]), "title": a["title"], "thumb": img("thumb_a%d.png" % a["id"]),
			"description": a.get("description", ""), "recommend": a.get("recommend", "0"), "top": a.get("top", "0"),
			"type": a.get("type", "1"), "articletype": a.get("articletype", "1"),
			"author": a.get("username", "游戏精灵"), "updatetime": a["time"], "inputtime": a["time"],
			"testgrade": a.get("testgrade", ""), "replycount": str(len(self.replies_on("1", a["id"])))}

	def post_row(self, p):
		name, pic = self.author(p)
		return {"id": str(p["id"]), "top": p.get("top", "0"), "game_id": str(p.get("game_id") or ""),
			"userpicture": pic, "nickname": name, "updatetime": p["time"],
			"replycount": str(len(self.replies_on("2", p["id"]))), "title": p["title"],
			"intro": p["content"][:40], "imglist": joined(p.get("imgs", [])), "type": p["type"]}

	def user_json(self, u):
		return {"uid": str(u["uid"]), "permissionId": "1", "username": u["username"], "nickname": u["nickname"],
			"password": u["password"], "sex": u.get("sex", ""), "phone": u.get("phone", ""),
			"pictureurl": img(u.get("picture")), "provinces": u.get("provinces", ""), "city": u.get("city", ""),
			"email": u.get("email", "")}

	def title_of(self, datatype, data_id):
		o = {"4": self.games, "2": self.posts}.get(datatype, self.articles).get(data_id)
		return o["title"] if o else ""

	# ---- favourites (favorite/*) -----------------------------------------------------------------
	def addgamedata(self, q):
		uid, data_id, dt = num(q.get("uid")), num(q.get("data_id")), q.get("datatype", "")
		if uid not in self.users or not self.title_of(dt, data_id):
			return {"flag": "0"}
		if self.fav(uid, data_id, dt):
			return {"flag": "2"}
		fid = self.new_id("fav")
		self.favs[fid] = {"id": fid, "uid": uid, "data_id": data_id, "datatype": dt, "time": now()}
		return {"flag": "1"}

	def delfavorite(self, q):
		f = self.fav(num(q.get("uid")), num(q.get("data_id")), q.get("datatype", ""))
		if not f:
			return {"flag": "2"}
		del self.favs[f["id"]]
		return {"flag": "1"}

	def favoritelist(self, q):
		uid, dt = num(q.get("uid")), q.get("datatype", "")
		u = self.users.get(uid)
		if not u:
			return {"result": "0", "array": []}
		if dt == "1":  # the user's own posts
			rows = [{"id": p["id"], "data_id": str(p["id"]), "title": p["title"], "updatetime": p["time"], "datatype": "1"}
				for p in newest([p for p in self.posts.values() if p.get("author_id") == uid])]
		elif dt == "2":  # the user's replies; listing them marks replies to the user as seen
			u["hasnews"] = False
			mine = sorted((r for r in self.replies.values() if r.get("uid") == uid), key=lambda r: (r["time"], r["id"]), reverse=True)
			rows = [{"id": r["id"], "comm_id": str(r["item"]), "content": r["content"], "inputtime": r["time"],
				"maintype": r["maintype"]} for r in mine]
		else:  # "3": what the user collected (articles "1", posts "2"); other values list that datatype
			fs = [f for f in self.favs.values() if f["uid"] == uid and (f["datatype"] != "4" if dt == "3" else f["datatype"] == dt)]
			rows = [{"id": f["id"], "data_id": str(f["data_id"]), "title": self.title_of(f["datatype"], f["data_id"]),
				"updatetime": f["time"], "datatype": f["datatype"]}
				for f in sorted(fs, key=lambda f: (f["time"], f["id"]), reverse=True)]
		return {"result": "1", "array": rows}

	def delforitelist(self, q):
		uid, t = num(q.get("uid")), q.get("type", "")
		n = 0
		if t == "1":
			for pid in ids(q.get("data_ids")):
				p = self.posts.get(pid)
				if p and p.get("author_id") == uid:
					del self.posts[pid]
					self.drop_replies(lambda r: r["maintype"] == "2" and r["item"] == pid)
					for f in [f for f in self.favs.values() if f["datatype"] == "2" and f["data_id"] == pid]:
						del self.favs[f["id"]]
					n += 1
		elif t == "2":
			for rid in ids(q.get("rid")):
				r = self.replies.get(rid)
				if r and r.get("uid") == uid:
					n += self.drop_replies(lambda x: x["id"] == rid or x.get("parent") == rid)
		else:
			for fid in ids(q.get("fid")):
				if fid in self.favs and self.favs[fid]["uid"] == uid:
					del self.favs[fid]
					n += 1
		return {"flag": "1" if n else "0"}

	def drop_replies(self, match):
		gone = [r["id"] for r in self.replies.values() if match(r)]
		for rid in gone:
			del self.replies[rid]
		return len(gone)

	# ---- community ---------------------------------------------------------------------------------
	def communities(self, q):
		t = q.get("type", "1")
		types = ("1", "2") if t == "1" else (t,)
		gid = num(q.get("id"))
		rows = [p for p in self.posts.values() if p["type"] in types and (gid is None or p.get("game_id") == gid)]
		return {"noticelist": [self.post_row(p) for p in paged(newest(rows), q.get("page"))]}

	def communication(self, q):
		gid = num(q.get("game_id"))
		rows = paged(newest([p for p in self.posts.values() if p.get("game_id") == gid]), q.get("page"))
		return {"noticelist": [self.post_row(p) for p in rows]}

	def getgametitle(self, q):
		return {"gamelist": [{"id": str(g["id"]), "title": g["title"]} for g in self.games.values()]}

	def communitiescontent(self, q):
		p = self.posts.get(num(q.get("id")))
		uid = num(q.get("uid"))
		if not p:
			return {"result": "0"}
		name, _ = self.author(p)
		floors = []
		all_r = self.replies_on("2", p["id"])
		for i, f in enumerate(r for r in all_r if not r.get("parent")):
			fname, fpic = self.author(f)
			sub = [{"id": str(r["id"]), "author": self.author(r)[0], "originalauthor": self.reply_target(r),
				"updatetime": r["time"], "content": r["content"]} for r in all_r if r.get("parent") == f["id"]]
			floors.append({"m": {"id": str(f["id"]), "author": fname, "updatetime": f["time"], "content": f["content"],
				"floorNo": str(i + 1), "pictureurl": fpic, "imglst": joined(f.get("imgs", [])), "r": sub}})
		return {"communities": {"id": str(p["id"]), "title": p["title"], "author_id": str(p.get("author_id") or 0),
				"author": name, "pictureurl": joined(p.get("imgs", [])), "updatetime": p["time"], "content": p["content"],
				"replycount": str(len(all_r)), "praisecount": str(p.get("praise", 0)), "recommend": p.get("recommend", "0"),
				"game_id": str(p.get("game_id") or "")},
			"favorite": "1" if self.fav(uid, p["id"], "2") else "0", "hasnews": self.hasnews(uid), "replys": floors}

	def reply_target(self, r):
		t = self.replies.get(r.get("to") or r.get("parent"))
		return self.author(t)[0] if t else ""

	def praise(self, q):
		p = self.posts.get(num(q.get("id")))
		if not p:
			return {"praisecount": "0"}
		p["praise"] = p.get("praise", 0) + 1
		return {"praisecount": str(p["praise"])}

	def createcontent(self, q):
		uid = num(q.get("uid"))
		if uid not in self.users or q.get("type") not in ("1", "2", "3", "4") or not q.get("title", "").strip():
			return {"issuccess": "0", "id": ""}
		pid = self.new_id("post")
		self.posts[pid] = {"id": pid, "type": q["type"], "game_id": num(q.get("game_id")), "title": q["title"].strip(),
			"content": q.get("content", ""), "time": now(), "author_id": uid, "author": q.get("author", ""),
			"praise": 0, "imgs": [x.strip() for x in q.get("imglist", "").split(",") if x.strip()]}
		return {"issuccess": "1", "id": str(pid)}

	# ---- articles and replies ------------------------------------------------------------------------
	def newgametest(self, q):
		evals = newest([a for a in self.articles.values() if a["kind"] == "eval"])
		banners = [{"id": str(b["id"]), "title": b["title"], "type": b["type"], "typetitle": b["typetitle"],
			"url": b["url"], "thumb": img("banner_%d.png" % b["id"])} for b in self.banners]
		return {"banner": banners, "gameTestList": [self.article_row(a) for a in paged(evals, q.get("page"))]}

	def reply(self, q):
		a = self.articles.get(num(q.get("id")))
		uid = num(q.get("uid"))
		if not a:
			return {"gamedata": "false"}
		all_r = self.replies_on("1", a["id"])
		floors = []
		for f in (r for r in all_r if not r.get("parent")):
			sub = [{"id": str(r["id"]), "inputtime": r["time"], "username": self.author(r)[0], "content": r["content"]}
				for r in all_r if r.get("parent") == f["id"]]
			floors.append({"m": {"id": str(f["id"]), "inputtime": f["time"], "content": f["content"],
				"username": self.author(f)[0], "r": sub}})
		return {"gamedata": {"id": a["id"], "title": a["title"], "username": a.get("username", "游戏精灵"),
				"content": a["content"], "updatetime": a["time"]},
			"favorite": "1" if self.fav(uid, a["id"], "1") else "0", "hasnews": self.hasnews(uid), "replys": floors}

	def reply_create(self, q):
		"""maintype "1" comments on an article, "2" on a post; comm_id (or main_id) names it. A main_id that
		names a reply on the same item makes this a reply inside that reply's floor."""
		uid, mt = num(q.get("author_id")), q.get("maintype", "")
		item = num(q.get("comm_id")) or num(q.get("main_id"))
		u = self.users.get(uid)
		target = (self.articles if mt == "1" else self.posts if mt == "2" else {}).get(item)
		if not u or not target or not q.get("content", "").strip():
			return {"issuccess": "0", "id": ""}
		to = self.replies.get(num(q.get("main_id")))
		if to and not (to["maintype"] == mt and to["item"] == item):
			to = None
		rid = self.new_id("reply")
		self.replies[rid] = {"id": rid, "maintype": mt, "item": item, "content": q["content"].strip(), "time": now(),
			"parent": (to.get("parent") or to["id"]) if to else None, "to": to["id"] if to else None, "uid": uid,
			"author": q.get("nickname") or u["nickname"],
			"imgs": [x.strip() for x in q.get("imglst", "").split(",") if x.strip()]}
		# the writers answered get the new-reply mark
		for o in (target if mt == "2" else None, to, self.replies.get(to.get("parent")) if to else None):
			w = self.users.get(o.get("author_id") or o.get("uid")) if o else None
			if w and w["uid"] != uid:
				w["hasnews"] = True
		return {"issuccess": "1", "id": str(rid)}

	# ---- games -----------------------------------------------------------------------------------------
	def games_index(self, q):
		uid, t = num(q.get("uid")), q.get("type", "2")
		gs = list(self.games.values())
		if t == "1":
			gs = [g for g in gs if g.get("recommend") == "1"]
		elif t == "3":
			gs = [g for g in gs if self.fav(uid, g["id"], "4")]
		gs.sort(key=lambda g: (g.get("top") == "1", g["publishtime"], g["id"]), reverse=True)
		rows = [self.game_json(g, uid) for g in paged(gs, q.get("page"))]
		return {"result": "1" if rows else "0", "array": rows}

	def search(self, q):
		w = q.get("word", "").strip().lower()
		hits = [{"id": str(g["id"]), "title": g["title"]} for g in self.games.values() if w and w in g["title"].lower()]
		return {"resultcount": str(len(hits)), "resultList": hits}

	def gamestrategylist(self, q):
		g = self.games.get(num(q.get("gameid")))
		if not g:
			return {"result": "0", "gameStrategyList": []}
		rows = newest([a for a in self.articles.values() if a["kind"] == "strategy" and a["game_id"] == g["id"]])
		return {"game": self.game_json(g, num(q.get("uid"))),
			"gameStrategyList": [self.article_row(a) for a in paged(rows, q.get("page"))]}

	def gametestlist(self, q):
		gid = num(q.get("gameid"))
		rows = newest([a for a in self.articles.values() if a["kind"] == "eval" and a["game_id"] == gid])
		return {"gameTestList": [self.article_row(a) for a in rows]}

	def gamedatatype(self, q):
		g = self.games.get(num(q.get("gameid")))
		if not g:
			return {"result": "0", "gameDataType": []}
		return {"gameDataType": [{"id": str(t["id"]), "title": t["title"], "thumb": img("thumb_t%d.png" % t["id"])}
			for t in g["datatypes"]], "game": self.game_json(g, full=False)}

	def gamelist(self, q):
		gid, tid = num(q.get("gameid")), num(q.get("datatype_id"))
		rows = [a for a in self.articles.values() if a["kind"] == "data" and a.get("datatype_id") == tid
			and (gid is None or a["game_id"] == gid)]
		return {"gameDataList": [self.article_row(a) for a in sorted(rows, key=lambda a: a["id"])]}

	# ---- gifts -------------------------------------------------------------------------------------------
	def gift_row(self, g):
		return {"id": str(g["id"]), "iconurl": img("gift_g%d.png" % g["game_id"]), "type": g["type"], "title": g["title"],
			"gametitle": g["gametitle"], "content": g["content"], "explain": g["explain"], "remark": g["remark"],
			"totle": str(len(g["codes"])), "sendcount": str(sum(1 for c in g["codes"] if c["uid"] is not None)),
			"endtime": g["endtime"], "updatetime": g["time"], "state": g["state"]}

	def giftlist(self, q):
		w = q.get("gametitle", "").strip().lower()
		gs = [g for g in self.gifts.values() if not w or w in g["gametitle"].lower() or w in g["title"].lower()]
		rows = [self.gift_row(g) for g in sorted(gs, key=lambda g: (g["time"], g["id"]), reverse=True)]
		return {"result": "1" if rows else "0", "giftlist": rows}

	def giftcontent(self, q):
		g = self.gifts.get(num(q.get("id")))
		return dict(self.gift_row(g), result="1") if g else {"result": "0"}

	def getgift(self, q):
		g, uid = self.gifts.get(num(q.get("id"))), num(q.get("uid"))
		if not g or uid not in self.users:
			return {"flag": "0", "cardnum": ""}
		if any(c["uid"] == uid for c in g["codes"]):
			return {"flag": "2"}
		free = [c for c in g["codes"] if c["uid"] is None]
		if not free:
			return {"flag": "3"}
		free[0]["uid"] = uid
		return {"flag": "1", "cardnum": free[0]["code"]}

	def findgift(self, q):
		"""淘号: hands back the handed-out codes in turn (someone may not have used theirs)."""
		g = self.gifts.get(num(q.get("id")))
		given = [c for c in g["codes"] if c["uid"] is not None] if g else []
		if not given:
			return {"cardnum": ""}
		c = given[g["next_tao"] % len(given)]
		g["next_tao"] += 1
		return {"cardnum": c["code"]}

	# ---- accounts ------------------------------------------------------------------------------------------
	def by(self, key, value, skip=None):
		return next((u for u in self.users.values() if u.get(key) == value and u["uid"] != skip), None)

	def signup(self, q):
		name, nick, pw = q.get("username", "").strip(), q.get("nickname", "").strip(), q.get("password", "")
		if not name or not nick or not pw:
			return {"regflag": "0"}
		if self.by("username", name):
			return {"regflag": "2"}
		if self.by("nickname", nick):
			return {"regflag": "3"}
		uid = self.new_id("user")
		u = self.users[uid] = {"uid": uid, "username": name, "nickname": nick, "password": pw, "sex": q.get("sex", ""),
			"email": "", "phone": "", "provinces": "", "city": "", "picture": "", "usertype": "0", "hasnews": False}
		return dict(self.user_json(u), regflag="1")

	def login(self, q):
		name, pw, ut = q.get("username", "").strip(), q.get("password", ""), q.get("usertype", "")
		u = self.by("username", name) if name else None
		if ut in THIRD_PARTY and name:
			if not u:  # first login through a social account makes the account
				nick, k = name, 1
				while self.by("nickname", nick):
					k += 1
					nick = "%s%d" % (name, k)
				uid = self.new_id("user")
				u = self.users[uid] = {"uid": uid, "username": name, "nickname": nick, "password": "", "sex": "男",
					"email": "", "phone": "", "provinces": "", "city": "", "picture": q.get("imgurl", ""),
					"usertype": ut, "hasnews": False}
			elif u.get("usertype") != ut:
				u = None
		elif not u or u.get("usertype") in THIRD_PARTY or u["password"] != pw:
			u = None
		return dict(self.user_json(u), isLogin="1") if u else {"isLogin": "0"}

	def user_update(self, q):
		u = self.users.get(num(q.get("uid")))
		if not u:
			return {"updateflag": "0"}
		nick, email = q.get("nickname", "").strip(), q.get("email", "").strip()
		if nick and self.by("nickname", nick, skip=u["uid"]):
			return {"updateflag": "2"}
		if email and self.by("email", email, skip=u["uid"]):
			return {"updateflag": "3"}
		if nick:
			u["nickname"] = nick
		u["email"] = email
		for k in ("sex", "provinces", "city"):
			if k in q:
				u[k] = q[k]
		return {"updateflag": "1"}

	def password_reset(self, q):
		e = q.get("email", "").strip()
		return {"isOK": "1" if e and self.by("email", e) else "0"}

	def upload(self, form, files):
		u = self.users.get(num(form.get("uid")))
		f = files.get("file")
		if not u or not f or not f[1]:
			return {"updateflag": "0"}
		ext = ".png" if f[1][:4] == b"\x89PNG" else ".jpg" if f[1][:2] == b"\xff\xd8" else os.path.splitext(f[0])[1][:5]
		name = "%d_u%d%s" % (self.new_id("upload"), u["uid"], re.sub(r"[^.a-z0-9]", "", ext.lower()))
		self.uploads[name] = f[1]
		url = UPLOADS + name
		if form.get("updateflag") == "1":  # a new avatar
			u["picture"] = url
		return {"updateflag": "1", "pictureurl": url}

	def feedback_create(self, q):
		if not q.get("content", "").strip():
			return {"isSuccess": 0}
		self.feedback.append({"content": q["content"], "contact": q.get("contact", ""), "uid": q.get("uid", ""), "time": now()})
		return {"isSuccess": 1}

	def homepage(self, q):
		h = self.home["hometype"]
		return {"hometype": h, "blocks": [{"bid": str(b["bid"]), "hometype": h, "type": b["type"], "data_id": b["data_id"],
			"imgurl": img("block_%d.png" % b["bid"])} for b in self.home["blocks"]]}

	def about_index(self, q):
		return {"About": dict(self.about)}


API = {
	"/favorite/addgamedata": State.addgamedata, "/favorite/delfavorite": State.delfavorite,
	"/favorite/favoritelist": State.favoritelist, "/favorite/delforitelist": State.delforitelist,
	"/communities": State.communities, "/communities/getgametitle": State.getgametitle,
	"/communities/communitiescontent": State.communitiescontent, "/communities/praise": State.praise,
	"/communities/communication": State.communication, "/communities/createcontent": State.createcontent,
	"/site/request-password-reset": State.password_reset, "/site/signup": State.signup, "/site/login": State.login,
	"/user/update": State.user_update, "/gamedata/gamelist": State.gamelist,
	"/gamedata/gamestrategylist": State.gamestrategylist, "/gamedata/gametestlist": State.gametestlist,
	"/gamedata/gamedatatype": State.gamedatatype, "/gamedata/newgametest": State.newgametest,
	"/gamedata/reply": State.reply, "/reply/create": State.reply_create, "/games/index": State.games_index,
	"/games/search": State.search, "/gifts/giftlist": State.giftlist, "/gifts/giftcontent": State.giftcontent,
	"/gifts/getgift": State.getgift, "/gifts/findgift": State.findgift, "/feedback/create": State.feedback_create,
	"/about/index": State.about_index, "/homepage/index": State.homepage,
}

# ---- placeholder pictures: one solid colour per kind of picture ----------------------------------------
KINDS = {"icon": (96, 96, (52, 120, 200)), "bg": (480, 200, (30, 90, 100)), "shot": (240, 400, (110, 70, 160)),
	"thumb": (160, 120, (230, 140, 40)), "banner": (480, 200, (200, 60, 60)), "block": (240, 160, (60, 150, 80)),
	"avatar": (96, 96, (140, 140, 150)), "photo": (240, 240, (210, 100, 150)), "gift": (96, 96, (220, 180, 40))}
_png_cache = {}


def png(w, h, rgb):
	def chunk(t, data):
		return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data) & 0xffffffff)
	raw = (b"\x00" + bytes(rgb) * w) * h
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def placeholder(name):
	m = re.fullmatch(r"([a-z]+)_[a-z0-9_]+\.png", name)
	if not m or m.group(1) not in KINDS:
		return None
	if name not in _png_cache:
		w, h, rgb = KINDS[m.group(1)]
		shade = zlib.crc32(name.encode()) % 40 - 20  # a slight shade per picture, so neighbours differ
		_png_cache[name] = png(w, h, tuple(max(0, min(255, c + shade)) for c in rgb))
	return _png_cache[name]


def parse_multipart(body, ctype):
	"""multipart/form-data -> ({field: value}, {field: (filename, bytes)})."""
	m = re.search(r'boundary="?([^";]+)"?', ctype)
	form, files = {}, {}
	if not m:
		return form, files
	for part in body.split(b"--" + m.group(1).encode())[1:]:
		if part.startswith(b"--"):
			break
		head, _, data = part.partition(b"\r\n\r\n")
		if data.endswith(b"\r\n"):
			data = data[:-2]
		disp = next((l for l in head.decode("utf-8", "replace").split("\r\n") if l.lower().startswith("content-disposition")), "")
		name = re.search(r'\bname="([^"]*)"', disp)
		fname = re.search(r'filename="([^"]*)"', disp)
		if not name:
			continue
		if fname:
			files[name.group(1)] = (fname.group(1), data)
		else:
			form[name.group(1)] = data.decode("utf-8", "replace")
	return form, files


def update_xml(version):
	return ('<?xml version="1.0" encoding="utf-8"?>\n<updates>\n<update>\n<version>%d</version>\n<name>1.%d</name>\n'
		'<info>游戏精灵 1.%d：修复已知问题，优化社区与礼包页面。</info>\n<url>%s</url>\n</update>\n</updates>\n'
		% (version, version - 1, version - 1, APK_URL))


class Handler(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"
	server_version = "StandInServer/1"

	def body(self):
		if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
			out = b""
			while True:
				n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
				if n == 0:
					self.rfile.readline()
					return out
				out += self.rfile.read(n)
				self.rfile.readline()
		return self.rfile.read(int(self.headers.get("Content-Length") or 0))

	def send(self, code, data, ctype):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		if self.command != "HEAD":
			self.wfile.write(data)

	def do_HEAD(self):
		self.do_GET()

	def do_GET(self):
		self.safely(b"")

	def do_POST(self):
		self.safely(self.body())

	def safely(self, raw):
		try:
			self.handle_any(raw)
		except Exception:
			traceback.print_exc()
			self.send(500, b'{"error":"server error"}', "application/json")

	def handle_any(self, raw):
		srv = self.server
		url = urlsplit(self.path)
		path = re.sub(r"^/index\.php(?=/|$)", "", url.path).rstrip("/") or "/"
		q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		ctype = self.headers.get("Content-Type", "")
		files = {}
		if ctype.startswith("multipart/form-data"):
			form, files = parse_multipart(raw, ctype)
			q.update(form)
		elif raw:
			q.update({k: v[0] for k, v in parse_qs(raw.decode("utf-8", "replace"), keep_blank_values=True).items()})
		with srv.lock:
			if path in API:
				return self.json(API[path](srv.state, q))
			if path in ("/communities/upload", "/user/upload") and self.command == "POST":
				return self.json(srv.state.upload(q, files))
			if path == "/__reset" and self.command == "POST":
				srv.state, srv.version = State(srv.seed), srv.default_version
				return self.json({"reset": "1"})
			if path == "/__update" and self.command == "POST" and num(q.get("version")):
				srv.version = num(q["version"])
				return self.json({"version": srv.version})
			if path.startswith("/upload/") and path[8:] in srv.state.uploads:
				data = srv.state.uploads[path[8:]]
				return self.send(200, data, "image/png" if data[:4] == b"\x89PNG" else "image/jpeg" if data[:2] == b"\xff\xd8"
					else "application/octet-stream")
			version = srv.version
		if path.startswith("/img/") and placeholder(path[5:]):
			return self.send(200, placeholder(path[5:]), "image/png")
		if path == "/update.xml":
			return self.send(200, update_xml(version).encode("utf-8"), "text/xml; charset=utf-8")
		if path == urlsplit(APK_URL).path:
			return self.apk()
		if path == "/":
			return self.send(200, "<html><body><h3>游戏精灵</h3><p>手机游戏社区。</p></body></html>".encode("utf-8"),
				"text/html; charset=utf-8")
		self.send(404, b'{"error":"not found"}', "application/json")

	def json(self, obj):
		self.send(200, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

	def apk(self):
		"""An APK-sized generated byte stream (not a real package), sent in chunks."""
		self.send_response(200)
		self.send_header("Content-Type", "application/vnd.android.package-archive")
		self.send_header("Content-Length", str(APK_SIZE))
		self.end_headers()
		if self.command == "HEAD":
			return
		block = bytes(range(256)) * 256
		left = APK_SIZE
		while left > 0:
			self.wfile.write(block[:min(left, len(block))])
			left -= len(block)


def main():
	ap = argparse.ArgumentParser(description="Stand-in for the app's server")
	ap.add_argument("--port", type=int, default=80)
	ap.add_argument("--host", default="127.0.0.1")
	ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
	ap.add_argument("--update-version", type=int, default=2, help="versionCode that update.xml offers")
	a = ap.parse_args()
	with open(a.seed, encoding="utf-8") as f:
		seed = json.load(f)
	srv = ThreadingHTTPServer((a.host, a.port), Handler)
	srv.daemon_threads = True
	srv.seed, srv.state, srv.lock = seed, State(seed), threading.Lock()
	srv.version = srv.default_version = a.update_version
	print("stand-in server on http://%s:%d/" % (a.host, a.port), file=sys.stderr, flush=True)
	try:
		srv.serve_forever()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
