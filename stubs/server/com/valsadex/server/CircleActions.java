/*
 * Part of the stand-in backend (see StubServer): the friend circle - posts with pictures, likes,
 * comments and replies, and each user's circle background. Seeded from seed.json "circlePosts"
 * (pictures, likes and comments by user id) and "circleBackgrounds" (user id -> picture).
 */
package com.valsadex.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CircleActions {

    private static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        State state = server.state;

        server.on("GetAllFriendsCircleInfo", request -> {
            JSONObject user = request.user();
            return feed(server, user, 0, request.intParam("pageIndex", 1));
        });

        server.on("GetMyFriendsCircleInfo", request -> {
            JSONObject user = request.user();
            return feed(server, user, request.intParam("userId", 0), request.intParam("pageIndex", 1));
        });

        server.on("MyFcBackground", request -> {
            JSONObject user = request.user();
            JSONObject owner = request.param("userId").isEmpty() ? user : state.userById(request.intParam("userId", 0));
            if (owner == null) {
                throw new StubServer.Fail("该用户不存在");
            }
            String background = state.seed.getJSONObject("circleBackgrounds").optString(owner.getString("UserId"));
            return new JSONObject().put("FcBackground", picture(server, background)).put("MyPicture", avatar(server, owner));
        });

        server.on("UploadFcBackground", request -> {
            JSONObject user = request.user();
            String img = request.required("img", "请选择图片");
            synchronized (state) {
                state.seed.getJSONObject("circleBackgrounds").put(user.getString("UserId"), img);
            }
            return new JSONObject().put("Msg", "设置成功");
        });

        server.on("WriteFriendsCircleInfo", request -> {
            JSONObject user = request.user();
            JSONArray pictures = new JSONArray();
            for (String url : request.param("pictures").split(",")) {
                if (!url.trim().isEmpty()) {
                    pictures.put(url.trim());
                }
            }
            String content = request.param("Content").trim();
            if (content.isEmpty() && pictures.length() == 0) {
                throw new StubServer.Fail("请输入内容或添加图片");
            }
            JSONObject post = new JSONObject()
                    .put("Id", state.nextId("lastCirclePostId"))
                    .put("UserId", userId(user))
                    .put("Content", content)
                    .put("Pictures", pictures)
                    .put("CreateDate", now())
                    .put("Zans", new JSONArray())
                    .put("Comments", new JSONArray());
            synchronized (state) {
                posts(state).put(post);
            }
            return new JSONObject().put("Msg", "发布成功");
        });

        server.on("DelFriendsCircleInfo", request -> {
            JSONObject user = request.user();
            synchronized (state) {
                JSONArray posts = posts(state);
                int index = indexOf(posts, request.intParam("fId", -1));
                if (posts.getJSONObject(index).getInt("UserId") != userId(user)) {
                    throw new StubServer.Fail("只能删除自己的朋友圈");
                }
                posts.remove(index);
            }
            return new JSONObject().put("Msg", "删除成功");
        });

        server.on("ThumbsUp", request -> {
            JSONObject user = request.user();
            synchronized (state) {
                JSONArray posts = posts(state);
                JSONArray zans = posts.getJSONObject(indexOf(posts, request.intParam("fId", -1))).getJSONArray("Zans");
                for (int i = 0; i < zans.length(); i++) {
                    if (zans.getInt(i) == userId(user)) {
                        zans.remove(i);
                        return new JSONObject().put("Msg", "已取消赞");
                    }
                }
                zans.put(userId(user));
            }
            return new JSONObject().put("Msg", "点赞成功");
        });

        server.on("WriteFriendsCircleComment", request -> {
            JSONObject user = request.user();
            String content = request.required("content", "请输入评论内容");
            int pId = request.intParam("pId", 0);
            int id = state.nextId("lastCircleCommentId");
            synchronized (state) {
                JSONArray posts = posts(state);
                JSONArray comments = posts.getJSONObject(indexOf(posts, request.intParam("fId", -1))).getJSONArray("Comments");
                if (pId != 0 && comment(comments, pId) == null) {
                    throw new StubServer.Fail("该评论已删除");
                }
                comments.put(new JSONObject().put("Id", id).put("PId", pId).put("UserId", userId(user))
                        .put("Content", content).put("CreateDate", now()));
            }
            return new JSONObject().put("id", id).put("Msg", "评论成功");
        });

        server.on("DelFriendsCircleComment", request -> {
            JSONObject user = request.user();
            int id = request.intParam("Id", -1);
            synchronized (state) {
                JSONArray posts = posts(state);
                for (int p = 0; p < posts.length(); p++) {
                    JSONArray comments = posts.getJSONObject(p).getJSONArray("Comments");
                    for (int i = 0; i < comments.length(); i++) {
                        if (comments.getJSONObject(i).getInt("Id") == id) {
                            if (comments.getJSONObject(i).getInt("UserId") != userId(user)) {
                                throw new StubServer.Fail("只能删除自己的评论");
                            }
                            comments.remove(i);
                            return new JSONObject().put("Msg", "删除成功");
                        }
                    }
                }
            }
            throw new StubServer.Fail("该评论不存在");
        });
    }

    /** One page of posts, newest first: all of them (ownerId 0) or one user's, as the viewer sees them. */
    private static JSONObject feed(StubServer server, JSONObject viewer, int ownerId, int page) throws JSONException {
        State state = server.state;
        JSONArray all = new JSONArray();
        synchronized (state) {
            List<JSONObject> posts = new ArrayList<>();
            JSONArray stored = posts(state);
            for (int i = 0; i < stored.length(); i++) {
                JSONObject post = stored.getJSONObject(i);
                if (ownerId == 0 || post.getInt("UserId") == ownerId) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Integer.compare(b.optInt("Id"), a.optInt("Id")));
            for (JSONObject post : posts) {
                all.put(view(server, post, userId(viewer)));
            }
        }
        return StubServer.page(all, page, PAGE_SIZE);
    }

    /** A post as FriendCircleModel reads it. */
    private static JSONObject view(StubServer server, JSONObject post, int viewerId) throws JSONException {
        State state = server.state;
        JSONObject poster = state.userById(post.getInt("UserId"));
        JSONArray pictures = post.getJSONArray("Pictures");
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < pictures.length(); i++) {
            urls.append(i > 0 ? "," : "").append(picture(server, pictures.getString(i)));
        }
        JSONArray zanIds = post.getJSONArray("Zans");
        JSONArray zans = new JSONArray();
        boolean hasZan = false;
        for (int i = 0; i < zanIds.length(); i++) {
            hasZan |= zanIds.getInt(i) == viewerId;
            zans.put(new JSONObject().put("UserName", userName(state, zanIds.getInt(i))));
        }
        JSONArray stored = post.getJSONArray("Comments");
        JSONArray comments = new JSONArray();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject c = stored.getJSONObject(i);
            JSONObject parent = comment(stored, c.getInt("PId"));
            int toUserId = parent == null ? 0 : parent.getInt("UserId");
            comments.put(new JSONObject()
                    .put("Id", c.getInt("Id"))
                    .put("FId", post.getInt("Id"))
                    .put("PId", c.getInt("PId"))
                    .put("UserId", c.getInt("UserId"))
                    .put("UserName", userName(state, c.getInt("UserId")))
                    .put("ToUserId", toUserId)
                    .put("ToUserName", toUserId == 0 ? "" : userName(state, toUserId))
                    .put("Content", c.getString("Content"))
                    .put("CreateDate", c.getString("CreateDate")));
        }
        return new JSONObject()
                .put("Id", post.getInt("Id"))
                .put("UserId", post.getInt("UserId"))
                .put("UserName", poster == null ? "" : poster.getString("UserName"))
                .put("MyPicture", avatar(server, poster))
                .put("Mobile", poster == null ? "" : poster.optString("Cellphone"))
                .put("Content", post.getString("Content"))
                .put("Pictures", urls.toString())
                .put("CreateDate", post.getString("CreateDate"))
                .put("HasZan", hasZan)
                .put("IsSupplier", false)
                .put("myself", post.getInt("UserId") == viewerId)
                .put("FriendsCircleZanList", zans)
                .put("FriendsCircleCommentList", comments);
    }

    private static JSONArray posts(State state) throws JSONException {
        return state.seed.getJSONArray("circlePosts");
    }

    private static int indexOf(JSONArray posts, int id) throws StubServer.Fail, JSONException {
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getInt("Id") == id) {
                return i;
            }
        }
        throw new StubServer.Fail("该朋友圈已删除");
    }

    private static JSONObject comment(JSONArray comments, int id) throws JSONException {
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getInt("Id") == id) {
                return comments.getJSONObject(i);
            }
        }
        return null;
    }

    private static int userId(JSONObject user) {
        return user.optInt("UserId");
    }

    private static String userName(State state, int id) {
        JSONObject user = state.userById(id);
        return user == null ? "" : user.optString("UserName");
    }

    /** A user's picture: the uploaded door photo, else a placeholder drawn for the user. */
    private static String avatar(StubServer server, JSONObject user) {
        if (user == null) {
            return "";
        }
        String door = user.optString("DoorPic");
        return door.isEmpty() ? server.imageUrl("avatar_" + user.optString("UserId")) : door;
    }

    /** A seeded picture name, or the URL of an uploaded one. */
    private static String picture(StubServer server, String value) {
        return value.startsWith("http") ? value : server.imageUrl(value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
