package standin.server;

/** Test data put straight into a stand-in server's store: accounts and posts. */
public final class CircleData {

    private CircleData() {
    }

    /** A new account; returns {upk, token}. */
    public static String[] addUser(StandInServer server, String phone, String name) {
        synchronized (server.store) {
            Store.User user = server.store.addUser(phone, name, "1", "pwd");
            return new String[] {user.upk, user.token};
        }
    }

    /** A free post of the given type by upk, one millisecond after the last one; returns its rid. */
    public static String addPost(StandInServer server, String upk, String type, String content) {
        return addPost(server, upk, type, "", content);
    }

    /** The same, with the subTag it is posted with ("2" 规律, "3" 图纸 for prediction posts). */
    public static String addPost(StandInServer server, String upk, String type, String subTag, String content) {
        synchronized (server.store) {
            Store.Post post = new Store.Post();
            post.rid = String.valueOf(server.store.nextRid++);
            post.upk = upk;
            post.issue = CircleEndpoints.nextIssue(server.store);
            post.type = type;
            post.subTag = subTag;
            post.content = content;
            post.extContent = "";
            post.dataJson = "";
            post.time = 1700000000000L + server.store.nextRid;
            server.store.posts.add(post);
            return post.rid;
        }
    }

    /** Takes down the posts the operator pinned, as on a server where none is pinned. */
    public static void unpin(StandInServer server) {
        synchronized (server.store) {
            server.store.pinned.clear();
        }
    }

    public static int postCount(StandInServer server) {
        synchronized (server.store) {
            return server.store.posts.size();
        }
    }

    /** The last post: {rid, type, content, number of pictures}. */
    public static String[] lastPost(StandInServer server) {
        synchronized (server.store) {
            Store.Post post = server.store.posts.get(server.store.posts.size() - 1);
            return new String[] {post.rid, post.type, post.content, String.valueOf(post.files.size())};
        }
    }

    public static boolean isFavourite(StandInServer server, String rid, String upk) {
        synchronized (server.store) {
            return CircleEndpoints.post(server.store, rid).favourites.contains(upk);
        }
    }

    public static int likes(StandInServer server, String rid) {
        synchronized (server.store) {
            return CircleEndpoints.post(server.store, rid).zans.size();
        }
    }

    /** A comment by upk on the post, one millisecond after the last one. */
    public static void addComment(StandInServer server, String rid, String upk, String content) {
        synchronized (server.store) {
            Store.Post post = CircleEndpoints.post(server.store, rid);
            Store.Comment comment = new Store.Comment();
            comment.cid = rid + "_" + (post.comments.size() + 1);
            comment.upk = upk;
            comment.content = content;
            comment.atCid = "";
            comment.time = 1700000000000L + post.comments.size();
            post.comments.add(comment);
        }
    }

    public static int commentCount(StandInServer server, String rid) {
        synchronized (server.store) {
            return CircleEndpoints.post(server.store, rid).comments.size();
        }
    }

    public static void favourite(StandInServer server, String rid, String upk) {
        synchronized (server.store) {
            CircleEndpoints.post(server.store, rid).favourites.add(upk);
        }
    }

    public static String lastDataJson(StandInServer server) {
        synchronized (server.store) {
            return server.store.posts.get(server.store.posts.size() - 1).dataJson;
        }
    }

    /** Makes the post a paid one (CircleEndpoints.PRICE eggs) and gives upk the eggs. */
    public static void paidPostAndEggs(StandInServer server, String rid, String upk, int eggs) {
        synchronized (server.store) {
            CircleEndpoints.post(server.store, rid).price = CircleEndpoints.PRICE;
            server.store.eggs.put(upk, eggs);
        }
    }

    public static int eggs(StandInServer server, String upk) {
        synchronized (server.store) {
            return server.store.eggs.getOrDefault(upk, 0);
        }
    }
}
