/*
 * Rebuilds what the post screen gets from the feed screen, then records what it renders. start
 * reads the JSON file and passes it to open. open sets the application's colours, module map and
 * post list, and writes posts and comments into FirebaseFirestore before it launches
 * PostDetailActivity, so all of it exists when the activity is created. settle runs the main
 * looper after the launch and after each scroll, so layout and binding are done before anything is
 * drawn or read.
 */
package com.wellaren;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.util.Util;
import com.wellaren.activity.post.PostDetailActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.entity.firebase.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start, with Robolectric as the host: opens the post at -Dposition (0) of the feed in the JSON file
 * -Dfeed (the sample beside this class), prints what the screen shows and saves target/post-detail.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostDetailStart {

    @Test
    public void start() throws Exception {
        // Relative paths resolve against the working directory, so the run must start from the
        // project root.
        String file = System.getProperty("feed", "src/test/java/com/wellaren/sample-feed.json");
        JSONObject feed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
        // Integer.getInteger gives 0 when the property is unset or is not a number.
        PostDetailActivity activity = open(feed, Integer.getInteger("position", 0)).get();

        View window = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifier (density 2), the laid-out window is 720 by 1280
        // pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Throws FileNotFoundException when the target folder does not exist.
        try (OutputStream out = new FileOutputStream("target/post-detail.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            // RecyclerView binds only rows near the screen; without the scroll and settle,
            // findViewHolderForAdapterPosition returns null for rows off screen.
            list.scrollToPosition(row);
            settle();
            List<String> texts = new ArrayList<>();
            collectTexts(list.findViewHolderForAdapterPosition(row).itemView, texts);
            if (!texts.isEmpty()) {
                System.out.println("row " + row + ": " + String.join(" | ", texts));
            }
        }
    }

    /**
     * Does the feed screen's part: takes the feed's settings, module and posts, writes each post's comments
     * to Firestore, and starts the screen on the post at that position.
     */
    static ActivityController<PostDetailActivity> open(JSONObject feed, int position) throws JSONException {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // optString keeps the app's current colour when the feed lacks the key.
        app.metaDataManager.metaData.PrimaryBgColor = feed.optString("PrimaryBgColor", app.metaDataManager.metaData.PrimaryBgColor);
        app.metaDataManager.metaData.ActionBarBgColor = feed.optString("ActionBarBgColor", app.metaDataManager.metaData.ActionBarBgColor);
        long moduleId = feed.getLong("moduleId");
        app.moduleManager.modules.put(moduleId, new Module(feed.getString("moduleName")));

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        JSONArray posts = feed.getJSONArray("posts");
        // Filled in feed order, so POSITION counts posts as the JSON lists them; a repeated postId
        // replaces the stored document yet adds a second entry.
        app.postList = new ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            // Removed so the post document has no comments field; it is null when absent, which
            // the loop condition allows.
            JSONArray comments = (JSONArray) post.remove("comments");
            String postId = post.getString("postId");
            db.collection("posts").document(postId).set(fields(post));
            // Read back through the store so Post gets its types: Longs for whole numbers and a
            // Timestamp for createdTime. get returns a completed Task, so getResult does not wait.
            for (QueryDocumentSnapshot document : db.collection("posts").whereEqualTo("postId", postId).get(Source.DEFAULT).getResult()) {
                app.postList.add(document.toObject(Post.class, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE));
            }
            for (int j = 0; comments != null && j < comments.length(); j++) {
                Map<String, Object> comment = fields(comments.getJSONObject(j));
                // A random 20-character id, reused as the comment's document id.
                comment.put("commentId", Util.autoId());
                comment.put("postId", postId);
                db.collection("comments").document((String) comment.get("commentId")).set(comment);
            }
        }
        Intent intent = new Intent(app, PostDetailActivity.class).putExtra("POSITION", position).putExtra("ModuleId", moduleId);
        // setup takes the activity through create, start, resume and visible.
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The object's fields as Firestore keeps them: arrays as lists, createdTime (ISO-8601) as a Timestamp. */
    private static Map<String, Object> fields(JSONObject object) throws JSONException {
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // Only top-level arrays are converted; their nested objects or arrays stay org.json
            // values.
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    list.add(((JSONArray) value).get(i));
                }
                value = list;
            } else if (key.equals("createdTime")) {
                value = new Timestamp(Date.from(Instant.parse((String) value)));
            }
            // A JSON null is stored as JSONObject.NULL, not as null.
            fields.put(key, value);
        }
        return fields;
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE both skip the whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too and count.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Lets posted work, layout and drawing run. */
    static void settle() {
        // Advances the main looper by one second and runs all tasks due by then; longer delays
        // stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
