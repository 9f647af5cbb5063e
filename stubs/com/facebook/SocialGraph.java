// Stand-in for Facebook's social graph service: the users and friendships that tests put in,
// answering GraphRequest on "me" or a user id and on the edges friends (friends who use the app,
// that is, not invitable), taggable_friends and invitable_friends, paged by limit and the
// after/before cursors with a "paging" object as Graph gives it.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGraph {
    private static final class User {
        String id, name, picture;
        boolean taggable, invitable;
        final Set<String> friends = new LinkedHashSet<>();

        JSONObject json(String fields) throws JSONException {
            JSONObject json = new JSONObject().put("id", id);
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("name")) {
                    json.put("name", name);
                } else if (field.equals("picture")) {
                    // Only url goes under picture.data here, while Graph's picture field also
                    // reports is_silhouette.
                    json.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
                } else if (!field.equals("id")) {
                    throw new IllegalArgumentException("Tried accessing nonexisting field (" + field + ")");
                }
            }
            return json;
        }
    }

    private static final Map<String, User> users = new HashMap<>();

    public static void clear() {
        users.clear();
    }

    /** invitable: a friend who does not use the app; taggable: a friend who may be tagged. */
    public static void addUser(String id, String name, String picture, boolean taggable, boolean invitable) {
        User user = new User();
        user.id = id;
        user.name = name;
        user.picture = picture;
        user.taggable = taggable;
        user.invitable = invitable;
        users.put(id, user);
    }

    public static void addFriends(String userId, String friendId) {
        users.get(userId).friends.add(friendId);
        users.get(friendId).friends.add(userId);
    }

    static Profile profile(String id) {
        User user = users.get(id);
        return user == null ? null : new Profile(user.name);
    }

    static GraphResponse answer(GraphRequest request) {
        if (request.getAccessToken() == null) {
            return error(request, 2500, "An active access token must be used to query information about the current user.");
        }
        String[] path = request.getGraphPath().replaceFirst("^/", "").split("/");
        String id = path[0].equals("me") ? request.getAccessToken().getUserId() : path[0];
        User user = users.get(id);
        if (user == null) {
            return error(request, 803, "Some of the aliases you requested do not exist: " + path[0]);
        }
        Bundle parameters = request.getParameters();
        String fields = parameters.getString("fields", "id,name");
        try {
            if (path.length == 1) {
                return new GraphResponse(request, user.json(fields), null);
            }
            String edge = path[1];
            if (path.length > 2 || !edge.matches("friends|taggable_friends|invitable_friends")) {
                return error(request, 2500, "Unknown path components: /" + edge);
            }
            List<User> list = new ArrayList<>();
            for (String friendId : user.friends) {
                User friend = users.get(friendId);
                if (edge.equals("friends") ? !friend.invitable : edge.equals("taggable_friends") ? friend.taggable : friend.invitable) {
                    list.add(friend);
                }
            }
            int limit = Integer.parseInt(parameters.getString("limit", "25"));
            String after = parameters.getString("after"), before = parameters.getString("before");
            int from = 0, to = list.size();
            if (after != null || before != null) {
                int at = list.size() - 1;
                while (at >= 0 && !cursor(list.get(at)).equals(after != null ? after : before)) {
                    at--;
                }
                if (at < 0) {
                    return error(request, 100, "Invalid cursor");
                }
                if (after != null) {
                    from = at + 1;
                } else {
                    to = at;
                    from = Math.max(0, at - limit);
                }
            }
            to = Math.min(to, from + limit);
            JSONArray data = new JSONArray();
            for (User friend : list.subList(from, to)) {
                data.put(friend.json(fields));
            }
            JSONObject answer = new JSONObject().put("data", data);
            if (from < to) {
                String first = cursor(list.get(from)), last = cursor(list.get(to - 1));
                JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", first).put("after", last));
                if (from > 0) {
                    paging.put("previous", link(id, edge, fields, limit, "before", first));
                }
                if (to < list.size()) {
                    paging.put("next", link(id, edge, fields, limit, "after", last));
                }
                answer.put("paging", paging);
            }
            return new GraphResponse(request, answer, null);
        } catch (JSONException | IllegalArgumentException e) {
            return error(request, 100, e.getMessage());
        }
    }

    private static String cursor(User user) {
        // Cursors here are the user id in URL-safe, unpadded Base64, while Graph's cursors are
        // opaque strings.
        return Base64.encodeToString(user.id.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String link(String id, String edge, String fields, int limit, String direction, String cursor) {
        // These paging links carry no access_token and no API version in the path, while Graph's
        // next and previous links include both.
        return new Uri.Builder().scheme("https").authority("graph.facebook.com").appendPath(id).appendPath(edge)
                .appendQueryParameter("fields", fields).appendQueryParameter("limit", String.valueOf(limit))
                .appendQueryParameter(direction, cursor).build().toString();
    }

    private static GraphResponse error(GraphRequest request, int code, String message) {
        return new GraphResponse(request, null, new FacebookRequestError(code, message));
    }
}
