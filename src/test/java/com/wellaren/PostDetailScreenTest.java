/*
 * Robolectric tests of the post screen. Each test opens a fresh screen through start, which builds
 * a two-post feed for module 7 with new Firestore auto-ids and opens the second post. Comments,
 * posts and sign-in go through the Firebase singletons, so each test sets the sign-in state it
 * relies on. settle follows every step that starts asynchronous work, before its effects are
 * checked. In the list, position 1 holds the post and comments start at position 2, oldest first.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.util.Util;
import com.wellaren.activity.post.PostDetailActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.firebase.Comment;
import com.wellaren.fragment.EndlessScrollListener;
import com.wellaren.helper.ColorHelper;
import com.wellaren.util.TextHelper;
import com.wellaren.view.ComposerBar;
import com.wellaren.view.KeyboardAwareRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screen's jobs, started as the feed screen starts it, and the rules that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailScreenTest {

    // Open a post

    @Test
    public void opensArticlePostUnderModuleTitle() {
        // The post gets the listed fields; start adds a postId and places the post second in the
        // feed.
        PostDetailActivity activity = open("type: ARTICLE, title: 'Cycle lanes', snippet: 'Three new lanes', content: Finally!, likeCount: 12");

        SpannableString title = (SpannableString) activity.getSupportActionBar().getTitle();
        // The title is the module name from start's feed, held as a SpannableString with a colour
        // span.
        assertEquals("Community", title.toString());
        // The test expects white title text over the default action bar colour.
        assertEquals(Color.WHITE, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        View row = row(activity, 1);
        assertEquals("Cycle lanes", text(row, R.id.postTitle));
        assertEquals("Three new lanes", text(row, R.id.postSnippet));
        assertEquals("Finally!", text(row, R.id.postBody));
        // The like count shows as plain digits.
        assertEquals("12", text(row, R.id.likeCount));
    }

    @Test
    public void imagePostShowsOneGridCellPerMediaOnDarkLayout() {
        ((ApplicationContext) RuntimeEnvironment.getApplication()).metaDataManager.metaData.PrimaryBgColor = "DARK";
        PostDetailActivity activity = open("type: IMAGE, medias: [a, b, c, d]");

        // Four media entries give four cells in imageGrid.
        assertEquals(4, ((ViewGroup) row(activity, 1).findViewById(R.id.imageGrid)).getChildCount());
        // The screen's background lives on the parent of keyboardLayout.
        View screen = (View) activity.findViewById(R.id.keyboardLayout).getParent();
        assertEquals(Color.parseColor("#212121"), ((ColorDrawable) screen.getBackground()).getColor());
    }

    @Test
    public void closesWhenRestoredWithoutTheFeed() {
        ActivityController<PostDetailActivity> before = start("content: Body");
        Bundle state = new Bundle();
        // Clearing postList after saving the state leaves the restored screen with no feed in
        // which to find its post.
        before.saveInstanceState(state);
        ((ApplicationContext) before.get().getApplication()).postList = null;

        // create with the saved state takes the restore path, where PostDetailActivity adds no new
        // fragment.
        ActivityController<PostDetailActivity> restored = Robolectric.buildActivity(PostDetailActivity.class, before.getIntent()).create(state);
        assertTrue(restored.get().isFinishing());
        restored.destroy();
    }

    // Load the post's comments

    @Test
    public void showsOnlyThePostsCommentsOldestFirst() {
        // A comment on a different post, stored in the same Firestore, which the next screen must
        // not show.
        open("comments: [{content: elsewhere, createdTime: '2026-12-01T10:15:00Z'}]");
        PostDetailActivity activity = open("comments: [{content: second, createdTime: '2026-12-01T10:20:00Z'},"
                + " {content: first, createdTime: '2026-12-01T10:10:00Z'}]");

        // "first" was created earlier, so it comes first even though it is listed second.
        assertEquals("first", text(row(activity, 2), R.id.commentContent));
        // Every comment except the last shows its divider.
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.commentDivider).getVisibility());
        assertEquals("second", text(row(activity, 3), R.id.commentContent));
        // The last comment's divider is INVISIBLE, not GONE, so the row keeps its height.
        assertEquals(View.INVISIBLE, row(activity, 3).findViewById(R.id.commentDivider).getVisibility());
    }

    @Test
    public void refreshShowsProgressAndLoadsNewComments() {
        PostDetailActivity activity = open("content: Body");
        Comment comment = new Comment();
        // Index 1 of postList is the screen's post, where start places it.
        comment.setPostId(((ApplicationContext) activity.getApplication()).postList.get(1).getPostId());
        comment.setContent("new");
        // Written straight to Firestore without the screen, so only a refresh can bring it in.
        FirebaseFirestore.getInstance().collection("comments").document("new").set(comment);

        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onRefresh();
        // Checked before settle, while the load is still pending.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // It is the only comment, so it sits at position 2.
        assertEquals("new", text(row(activity, 2), R.id.commentContent));
    }

    // Send a comment

    @Test
    public void sendingSignsInFirstThenStoresTheTrimmedComment() {
        // Start signed out, so the first send has to sign in.
        FirebaseAuth.getInstance().signOut();
        // Ten stored comments take positions 2 to 11, so a sent one becomes position 12.
        PostDetailActivity activity = open(comments(10));
        EditText field = (EditText) activity.findViewById(R.id.composerText);

        // A blank text stores nothing.
        field.setText("   ");
        activity.findViewById(R.id.composerSend).performClick();
        field.setText("  Nice lanes  ");
        // While signed out, this press signs in instead of storing, and the field keeps the text
        // for the next press.
        activity.findViewById(R.id.composerSend).performClick();
        settle();
        // Still ten: neither press stored a comment.
        assertEquals(10, storedComments(activity).size());
        assertEquals("  Nice lanes  ", field.getText().toString());
        // Read after settle, when the sign-in has finished.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Now signed in, the same text is sent.
        activity.findViewById(R.id.composerSend).performClick();
        settle();
        // storedComments keeps write order, so index 10 is the eleventh comment, the one just
        // sent.
        Comment sent = storedComments(activity).get(10);
        // Stored trimmed, although the field held outer spaces.
        assertEquals("Nice lanes", sent.getContent());
        assertEquals(user.getUid(), sent.getUserId());
        assertEquals(20, sent.getCommentId().length());
        // The server timestamp, read with ESTIMATE so that a pending write still yields a value.
        assertNotNull(sent.getCreatedTime());
        // After sending, the list shows its new last row.
        assertEquals(12, ((LinearLayoutManager) list(activity).getLayoutManager()).findLastVisibleItemPosition());
        assertEquals("Nice lanes", text(row(activity, 12), R.id.commentContent));
    }

    // Options menu

    @Test
    public void shareSendsTitleAndLinkAndCopyTakesTheContent() {
        PostDetailActivity activity = open("title: 'Cycle lanes', link: 'https://news.example.org/a', content: Finally!");
        shadowOf(activity).clickMenuItem(R.id.share);
        // Share goes out through a chooser whose EXTRA_INTENT carries the actual share intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cycle lanes", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://news.example.org/a", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.copy);
        // Copy puts the post's content on the clipboard, not its title.
        assertEquals("Finally!", clipboard(activity));
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndCopyShowOnlyWithLinkAndContentAndFeedbackNever() {
        Menu menu = open("title: Lanes").toolbar.getMenu();
        // A post with a title only shows neither item.
        assertFalse(menu.findItem(R.id.share).isVisible() || menu.findItem(R.id.copy).isVisible());
        menu = open("link: 'https://news.example.org/a', content: Body").toolbar.getMenu();
        // Both items show once link and content are present.
        assertTrue(menu.findItem(R.id.share).isVisible() && menu.findItem(R.id.copy).isVisible());
        // feedback stays hidden even then.
        assertFalse(menu.findItem(R.id.feedback).isVisible());
    }

    @Test
    public void deleteAndReportAskFirst() {
        PostDetailActivity activity = open("content: Body");
        shadowOf(activity).clickMenuItem(R.id.delete);
        // Delete asks for confirmation in a dialog instead of acting at once.
        assertEquals("Delete this post for good?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        shadowOf(activity).clickMenuItem(R.id.report);
        assertEquals("Report this post as inappropriate?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void upClosesTheEmojiDrawerBeforeGoingBack() {
        PostDetailActivity activity = open("content: Body");
        // The drawer is opened before Up is pressed.
        activity.findViewById(R.id.composerEmoji).performClick();

        // The first Up only closes the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(((ComposerBar) activity.findViewById(R.id.composerBar)).isEmojiVisible());
        assertFalse(activity.isFinishing());
        // With the drawer closed, the second Up finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    // The post row

    @Test
    public void linkAreaOpensTheLinkAndNothingWithoutOne() {
        row(open("link: 'https://news.example.org/a'"), 1).findViewById(R.id.linkContainer).performClick();
        // Looked for on the application, which is where ApplicationContext.openLink starts its
        // intent with FLAG_ACTIVITY_NEW_TASK.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example.org/a", opened.getDataString());

        // Without a link the same tap starts nothing.
        row(open("content: Body"), 1).findViewById(R.id.linkContainer).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reloadShowsLoadingDialogThenRebindsAndLongPressNamesThePost() {
        PostDetailActivity activity = open("content: Body");
        // Runs AsyncTask work on the calling thread, so the reload completes within settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row(activity, 1).findViewById(R.id.reloadButton).performClick();
        // The loading dialog shows while the reload is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // ContextMenuBuilder collects the menu the row builds, so its header can be read.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(activity, 1).createContextMenu(menu);
        assertEquals("Post", menu.getHeaderTitle());
    }

    // The comment row

    @Test
    public void longPressOnAvatarOffersCopyAndReportOfThatComment() {
        // Comment 0 sits at row 2 and Comment 1 at row 3.
        PostDetailActivity activity = open(comments(2));

        // Row 3, item 0 copies the text of Comment 1.
        chooseOnAvatar(activity, 3, 0);
        assertEquals("Comment 1", clipboard(activity));
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        // Row 2, item 1 reports that comment.
        chooseOnAvatar(activity, 2, 1);
        assertEquals("Report", ShadowToast.getTextOfLatestToast());
    }

    // The toolbar follows the scrolling, and the rules of the list's scrolling

    @Test
    public void scrollingUpHidesToolbarAndScrollingDownShowsIt() {
        PostDetailActivity activity = open(comments(15));
        // The finger moves up from 400 to 100, so the content scrolls towards the end, scrollY
        // grows and the lift reports ScrollState.UP; the toolbar then sits its full height above
        // its place.
        drag(activity, 400, 100);
        assertEquals(-activity.toolbar.getHeight(), activity.toolbar.getTranslationY(), 0);
        // The finger moves back down, the lift reports DOWN, and the toolbar returns to offset 0.
        drag(activity, 100, 400);
        assertEquals(0, activity.toolbar.getTranslationY(), 0);
    }

    @Test
    public void pullRefreshesOnlyAtTheTopAndTheEndIsReachedOnlyAtTheLastRow() {
        PostDetailActivity activity = open(comments(15));
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
        RecyclerView list = list(activity);
        // An array, so the anonymous listener can change the count.
        final int[] endsReached = {0};
        list.addOnScrollListener(new EndlessScrollListener((LinearLayoutManager) list.getLayoutManager()) {
            @Override
            public void onEndReached() {
                endsReached[0]++;
            }
        });
        // At the top the pull may refresh.
        assertFalse(swipeRefresh.canChildScrollUp());
        // After 100 pixels the list can scroll up, which blocks the pull, and the last row is
        // still off screen.
        list.scrollBy(0, 100);
        assertTrue(swipeRefresh.canChildScrollUp());
        assertEquals(0, endsReached[0]);
        // Scrolling far past the end stops at the last row. This single scrollBy delivers one step
        // with positive dy while the last row is visible, so onEndReached fires once.
        list.scrollBy(0, 100000);
        assertEquals(1, endsReached[0]);
    }

    // The composer bar follows the keyboard, the pause and the end of the screen

    @Test
    public void composerFollowsKeyboardPauseAndDestroy() {
        // Signed in, so a send would otherwise go through; the text kept at the end then shows
        // that the listener is gone.
        FirebaseAuth.getInstance().signInAnonymously();
        ActivityController<PostDetailActivity> controller = start("content: Body");
        ComposerBar bar = (ComposerBar) controller.get().findViewById(R.id.composerBar);
        View emoji = bar.findViewById(R.id.composerEmoji);

        emoji.performClick();
        assertTrue(bar.isEmojiVisible());
        Configuration keyboardOut = new Configuration(controller.get().getResources().getConfiguration());
        // A configuration reporting the keyboard as out; the test expects it to close the drawer,
        // as ComposerBar.onKeyboardStateChanged(false) does.
        keyboardOut.keyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
        controller.configurationChange(keyboardOut);
        assertFalse(bar.isEmojiVisible());

        emoji.performClick();
        // Pausing closes the drawer, as ComposerBar.onPause does.
        controller.pause();
        assertFalse(bar.isEmojiVisible());

        // After the screen ends, send keeps the text, which is what happens once
        // ComposerBar.onDestroy has dropped the listener.
        controller.stop().destroy();
        // getText is the field's live Editable, so appending to it types into the field.
        bar.getText().append("After the end");
        bar.findViewById(R.id.composerSend).performClick();
        assertEquals("After the end", bar.getText().toString());
    }

    @Test
    public void keyboardCountsAsOutWhenItTakesMoreThanAQuarter() {
        KeyboardAwareRelativeLayout layout = new KeyboardAwareRelativeLayout(RuntimeEnvironment.getApplication(), null);
        // The first layout sets fullHeight to 800.
        layout.layout(0, 0, 400, 800);
        // 800 - 500 = 300, which is more than 800 / 4 = 200, so the keyboard counts as out.
        layout.layout(0, 0, 400, 500);
        assertTrue(layout.isKeyboardVisible());
        // 800 - 700 = 100, which is not more than 200, so the keyboard counts as hidden.
        layout.layout(0, 0, 400, 700);
        assertFalse(layout.isKeyboardVisible());
    }

    // Rules of the title

    @Test
    public void titleIsReadableAndDecoded() {
        // The expected BLACK means this colour's weighted brightness reaches 128.
        assertEquals(Color.BLACK, ColorHelper.getContrastColor(Color.parseColor("#FFEB3B")));
        // The entity is decoded and the outer spaces are trimmed.
        assertEquals("News & Views", TextHelper.getDisplayText(null, " News &amp; Views "));
        assertEquals("", TextHelper.getDisplayText(null, null));
    }

    /** Opens the screen as the start does, on a post with these JSON fields, second in the feed of the module "Community". */
    private static ActivityController<PostDetailActivity> start(String post) {
        try {
            // Each call makes new postIds with Util.autoId, so comments stored by earlier opens or
            // tests never match, and index 1 picks the second post.
            return PostDetailStart.open(new JSONObject("{moduleId: 7, moduleName: Community, posts: [{postId: " + Util.autoId()
                    + "}, {postId: " + Util.autoId() + ", " + post + "}]}"), 1);
        } catch (JSONException e) {
            // Malformed JSON fails the test at once.
            throw new AssertionError(e);
        }
    }

    private static PostDetailActivity open(String post) {
        return start(post).get();
    }

    /** That many comments, a minute apart, as JSON fields of a post. */
    private static String comments(int count) {
        StringBuilder comments = new StringBuilder("comments: [");
        for (int i = 0; i < count; i++) {
            // Example: comments(2) gives Comment 0 at minute 00 and Comment 1 at minute 01. %02d
            // keeps two digits, so counts up to 60 give valid minutes.
            comments.append(i == 0 ? "" : ", ").append("{content: 'Comment ").append(i).append("', createdTime: '2026-12-01T10:")
                    .append(String.format("%02d", i)).append(":00Z'}");
        }
        return comments.append("]").toString();
    }

    /** The comments that Firestore holds for the screen's post, in the order they were written. */
    private static List<Comment> storedComments(PostDetailActivity activity) {
        String postId = ((ApplicationContext) activity.getApplication()).postList.get(1).getPostId();
        List<Comment> comments = new ArrayList<>();
        // getResult is read at once, so the query must already be complete; callers settle before
        // calling this.
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("comments").whereEqualTo("postId", postId).get(Source.DEFAULT).getResult()) {
            // ESTIMATE gives a pending server timestamp a local estimate instead of null.
            comments.add(document.toObject(Comment.class, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE));
        }
        return comments;
    }

    private static RecyclerView list(PostDetailActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The list's row at that position, scrolled into view. */
    private static View row(PostDetailActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // is scrolled into view and settled first.
        list(activity).scrollToPosition(position);
        settle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static CharSequence clipboard(Context context) {
        // Reads the first item of the primary clip, and fails when the clipboard holds nothing.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
    }

    private static void chooseOnAvatar(PostDetailActivity activity, int row, int item) {
        row(activity, row).findViewById(R.id.avatar).performLongClick();
        settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The avatar's long press must offer exactly two choices.
        assertEquals(2, menu.getListView().getCount());
        // The item is picked by position, and settle lets its action finish.
        menu.getListView().performItemClick(null, item, 0);
        settle();
    }

    /** A finger drawn over the list from one height to another. */
    private static void drag(PostDetailActivity activity, int fromY, int toY) {
        View list = list(activity);
        long time = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves in equal steps, ten milliseconds apart; from 400 to 100 they land at 370,
            // 340 and so on down to 100.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10f, 0));
        }
        // The lift ends the drag, which is when ObservableRecyclerView reports the direction.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 100, toY, 0));
        settle();
    }

    private static void settle() {
        PostDetailStart.settle();
    }
}
