/*
 * Stand-in for the shop's own backend (part of stubs/server, see ShopServer): the community_* calls
 * and the web pages the app opens on the same host.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CommunityCalls extends OrderCalls {

	CommunityCalls(String base) {
		super(base);
		on("community_channel_list", r -> {
			JsonObject top = seed.getAsJsonObject("communityTop");
			return obj("code", 0, "msg", "成功", "classifyList", seed.get("themes"), "topList", top.get("topList"),
					"topListActiveID", s(top, "topListActiveID"));
		});
		on("community_classify_list", r -> {
			String theme = r.need("themeID");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject p : reversed(posts.values())) {
				if (!p.has("deleted") && ("0".equals(theme) ? p.get("picked").getAsBoolean() : theme.equals(s(p, "themeID")))) {
					JsonObject o = pick(p, "postID", "postTitle", "postBrowse", "postType", "postAvater");
					o.addProperty("themeTitle", themeTitle(s(p, "themeID")));
					o.addProperty("postComment", live(comments, "postID", s(p, "postID")).size());
					rows.add(o);
				}
			}
			return page(rows, r);
		});
		on("community_post_detail", r -> {
			JsonObject p = find(posts, r.need("postID")), u = users.get(s(p, "userID"));
			p.addProperty("postBrowse", n(p, "postBrowse") + 1);
			return data(obj("postID", s(p, "postID"), "userID", s(u, "userID"), "userName", s(u, "userName"),
					"userAvater", s(u, "avatarUrl"), "userSex", n(u, "sex"), "postTitle", s(p, "postTitle"),
					"postTime", s(p, "time"), "postBrowse", n(p, "postBrowse"),
					"postComment", live(comments, "postID", s(p, "postID")).size(), "postAvater", s(p, "postAvater"),
					"postContent", p.get("postContent")));
		});
		on("community_comment_list", r -> {
			JsonObject p = find(posts, r.need("postID"));
			boolean hot = "1".equals(r.s("commentType"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : reversed(live(comments, "postID", s(p, "postID")))) {
				if (!hot || !praise(s(c, "commentID")).isEmpty()) {
					rows.add(comment(c, r.s("userID"), 3));
				}
			}
			if (hot) {
				rows.sort((a, b) -> n(b, "commentPraise") - n(a, "commentPraise"));
			}
			return page(rows, r);
		});
		on("community_reply_list", r -> {
			JsonObject c = comment(find(comments, r.need("commentID")), r.s("userID"), 0);
			JsonObject o = page(replies(s(c, "commentID")), r);
			for (Map.Entry<String, JsonElement> e : c.entrySet()) {
				if (!e.getKey().equals("replyList")) {
					o.add(e.getKey(), e.getValue());
				}
			}
			return o;
		});
		on("community_notice_reply_list", r -> {
			JsonObject p = find(posts, r.need("postID")), pu = users.get(s(p, "userID"));
			JsonObject c = comment(find(comments, r.need("commentID")), r.s("userID"), 0);
			JsonObject list = page(replies(s(c, "commentID")), r);
			return obj("code", 0, "msg", "成功", "postID", s(p, "postID"), "postTitle", s(p, "postTitle"),
					"postBrowse", n(p, "postBrowse"), "postComment", live(comments, "postID", s(p, "postID")).size(),
					"postTime", s(p, "time"), "postUserSex", n(pu, "sex"), "postUserName", s(pu, "userName"),
					"postUserAvater", s(pu, "avatarUrl"), "postUserType", 1, "postContent", p.get("postContent"),
					"commentID", s(c, "commentID"), "commentUserID", s(c, "userID"), "commentUserName", s(c, "userName"),
					"commentUserAvater", s(c, "userAvater"), "commentUserSex", n(c, "userSex"),
					"commentContent", s(c, "commentContent"), "commentTime", s(c, "commentTime"),
					"isPraise", n(c, "isPraise"), "commentPraise", n(c, "commentPraise"),
					"commentReply", n(c, "commentReply"), "replyList", list.get("list"), "start", list.get("start"));
		});
		on("community_add_comment", r -> {
			String uid = user(r), type = r.need("type"), text = r.need("content"), id = id(), to, commentID;
			JsonObject p = find(posts, r.need("postID"));
			if ("1".equals(type)) {
				comments.put(id, obj("commentID", id, "postID", s(p, "postID"), "userID", uid, "commentContent", text,
						"time", now()));
				to = s(p, "userID");
				commentID = id;
			} else {
				JsonObject c = find(comments, r.need("commentID"));
				to = "3".equals(type) ? s(known(r.need("replyUserID")), "userID") : s(c, "userID");
				commentID = s(c, "commentID");
				replies.put(id, obj("replyID", id, "commentID", commentID, "postID", s(p, "postID"), "userID", uid,
						"replyContent", text, "time", now(), "replyType", "3".equals(type) ? 3 : 2, "replyUserID", to));
			}
			// The replied user gets a reply notice.
			if (!to.equals(uid)) {
				cnotices.put(id, obj("replyID", id, "postID", s(p, "postID"), "commentID", commentID, "toUser", to,
						"fromUser", uid, "replyContent", text, "replyTime", now()));
			}
			return data(obj("id", id));
		});
		on("community_add_praise", r -> {
			String uid = user(r);
			if (!praise(s(find(comments, r.need("commentID")), "commentID")).add(uid)) {
				throw new Err(PRAISED, "已经赞过了");
			}
			return ok();
		});
		on("community_delete_praise", r -> {
			String uid = user(r);
			if (!praise(s(find(comments, r.need("commentID")), "commentID")).remove(uid)) {
				throw new Err(NOT_PRAISED, "还没有赞过");
			}
			return ok();
		});
		on("community_add_report", r -> {
			String uid = user(r);
			find(target(r.need("reportCat")), r.need("reportID"));
			reports.add(obj("userID", uid, "reportID", r.s("reportID"), "reportType", r.s("reportType"),
					"reportCat", r.s("reportCat"), "time", now()));
			return ok();
		});
		on("community_post_delete", r -> {
			String uid = user(r);
			JsonObject t = find(target(r.need("deleteType")), r.need("deleteID"));
			if (!uid.equals(s(t, "userID"))) {
				throw new Err(NOT_OWNER, "只能删除自己的内容");
			}
			t.addProperty("deleted", true);
			return ok();
		});
		on("community_notice_list", r -> {
			String uid = user(r);
			long last = (long) d(r.s("lastTime"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : reversed(live(cnotices, "toUser", uid))) {
				JsonObject from = users.get(s(m, "fromUser"));
				JsonObject o = pick(m, "replyID", "postID", "commentID", "replyContent", "replyTime");
				o.addProperty("userName", s(from, "userName"));
				o.addProperty("userAvater", s(from, "avatarUrl"));
				o.addProperty("userSex", n(from, "sex"));
				o.addProperty("isNew", lng(m, "replyTime") > last ? 1 : 2);
				rows.add(o);
			}
			JsonObject o = page(rows, r);
			o.addProperty("lastTime", String.valueOf(now()));
			return o;
		});
		on("community_notice_delete", r -> {
			String uid = user(r);
			JsonObject m = find(cnotices, r.need("replyID"));
			if (!uid.equals(s(m, "toUser"))) {
				throw new Err(NOT_OWNER, "只能删除自己的消息");
			}
			m.addProperty("deleted", true);
			return ok();
		});
	}

	synchronized void addPosts(String themeID, int count) {
		for (int i = 0; i < count; i++) {
			String id = id();
			posts.put(id, obj("postID", id, "themeID", themeID, "userID", "3", "postTitle", "帖子" + id, "postType", 2,
					"postAvater", "", "picked", false, "postBrowse", 0, "time", now(), "postContent",
					arr(java.util.Collections.singletonList(obj("contentType", 1, "detail", "帖子" + id)))));
		}
	}

	static JsonObject find(Map<String, JsonObject> table, String id) {
		JsonObject o = table.get(id);
		if (o == null || o.has("deleted")) {
			throw new Err(NOT_FOUND, "内容不存在或已删除");
		}
		return o;
	}

	/** 1 post, 2 comment, 3 reply. */
	Map<String, JsonObject> target(String type) {
		if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
			return "1".equals(type) ? posts : "2".equals(type) ? comments : replies;
		}
		throw new Err(MISSING, "缺少参数 type");
	}

	static List<JsonObject> live(Map<String, JsonObject> table, String key, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : table.values()) {
			if (!o.has("deleted") && value.equals(s(o, key))) {
				rows.add(o);
			}
		}
		return rows;
	}

	String themeTitle(String themeID) {
		for (JsonElement e : seed.getAsJsonArray("themes")) {
			if (themeID.equals(s(e.getAsJsonObject(), "themeID"))) {
				return s(e.getAsJsonObject(), "themeTitle");
			}
		}
		return "";
	}

	/** A PostComment as the viewer sees it, with its first replies. */
	JsonObject comment(JsonObject c, String viewer, int shownReplies) {
		JsonObject u = users.get(s(c, "userID"));
		List<JsonObject> rs = replies(s(c, "commentID"));
		JsonObject o = obj("commentID", s(c, "commentID"), "userID", s(u, "userID"), "userName", s(u, "userName"),
				"userAvater", s(u, "avatarUrl"), "userSex", n(u, "sex"), "commentContent", s(c, "commentContent"),
				"commentTime", s(c, "time"), "commentPraise", praise(s(c, "commentID")).size(),
				"commentReply", rs.size(), "isPraise", praise(s(c, "commentID")).contains(viewer) ? 1 : 2);
		o.add("replyList", arr(rs.subList(0, Math.min(shownReplies, rs.size()))));
		return o;
	}

	/** The live replies of a comment, oldest first, as CommentReply. */
	List<JsonObject> replies(String commentID) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject rp : live(replies, "commentID", commentID)) {
			JsonObject u = users.get(s(rp, "userID")), to = users.get(s(rp, "replyUserID"));
			rows.add(obj("replyID", s(rp, "replyID"), "userID", s(u, "userID"), "userName", s(u, "userName"),
					"userAvater", s(u, "avatarUrl"), "replyContent", s(rp, "replyContent"), "replyTime", s(rp, "time"),
					"replyType", n(rp, "replyType"), "replyUserID", s(rp, "replyUserID"),
					"replyUserName", to == null ? "" : s(to, "userName")));
		}
		return rows;
	}

	/** A web page of the site, or null: help and follow pages, campaigns, goods, articles and posts. */
	synchronized String page(String path) {
		JsonObject pages = seed.getAsJsonObject("pages"), p = pages.getAsJsonObject(path);
		String[] parts = path.split("/");
		String id = parts[parts.length - 1];
		StringBuilder body = new StringBuilder();
		String title;
		if (p != null) {
			title = s(p, "title");
			body.append(s(p, "body"));
			if (p.has("goods")) {
				for (JsonElement g : p.getAsJsonArray("goods")) {
					body.append("<p><a href=\"").append(base).append("/goods/").append(g.getAsString()).append("\">")
							.append(s(goods.get(g.getAsString()), "goodsName")).append("</a></p>");
				}
			}
			if (p.has("share")) {
				String[] share = {"third_share_statu", "1", "third_share_title", title, "third_share_desc", s(p, "body").replaceAll("<[^>]*>", ""),
						"third_share_link", base + path, "third_share_image", base + "/img/share.png",
						"sina_share_link", base + path, "sina_share_desc", title, "sina_share_image", base + "/img/share.png"};
				for (int i = 0; i < share.length; i += 2) {
					body.append("<input type=\"hidden\" id=\"").append(share[i]).append("\" value=\"")
							.append(share[i + 1].replace("\"", "&quot;")).append("\"/>");
				}
			}
		} else if (path.startsWith("/goods/") && goods.containsKey(id)) {
			JsonObject g = goods.get(id);
			title = s(g, "goodsName");
			body.append("<p>").append(s(g, "goodsDesc")).append("</p>");
			for (JsonElement pic : g.getAsJsonArray("pics")) {
				body.append("<img src=\"").append(pic.getAsString()).append("\"/>");
			}
			for (JsonElement e : g.getAsJsonArray("goodDetail")) {
				body.append("<p>").append(s(e.getAsJsonObject(), "name")).append("：")
						.append(s(e.getAsJsonObject(), "value")).append("</p>");
			}
		} else if (path.startsWith("/periodical/per_detail/") && articles.containsKey(id)) {
			title = s(articles.get(id), "articleName");
			body.append("<p>").append(s(articles.get(id), "content")).append("</p>");
		} else if ((path.startsWith("/periodical/per_detail/") || path.startsWith("/mobile/postDetail/"))
				&& posts.containsKey(id) && !posts.get(id).has("deleted")) {
			title = s(posts.get(id), "postTitle");
			for (JsonElement e : posts.get(id).getAsJsonArray("postContent")) {
				body.append("<p>").append(s(e.getAsJsonObject(), "detail")).append("</p>");
			}
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}
}
