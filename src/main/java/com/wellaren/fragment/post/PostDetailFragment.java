/*
 * Shows one post and its comments, reading the post from the application's shared post list at the
 * index passed in the activity intent. onCreate picks the post, onCreateView builds the recycler
 * view whose adapter shares this fragment's comments list, and onActivityCreated sets the title,
 * wires the composer bar and calls onRefresh for the first load. Comments come from the Firestore
 * "comments" collection, filtered by post id and ordered by createdTime, and the completion
 * callback refills the shared list and notifies the adapter. Sending composer text writes a new
 * comment document, then reloads and scrolls to the end, while up and down scroll gestures slide
 * the activity toolbar out and back.
 */
package com.wellaren.fragment.post;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wellaren.R;
import com.wellaren.activity.post.PostDetailActivity;
import com.wellaren.context.AuthManager;
import com.wellaren.data.Module;
import com.wellaren.entity.event.CommentEvent;
import com.wellaren.entity.event.PostEvent;
import com.wellaren.entity.event.RefreshEvent;
import com.wellaren.entity.firebase.Comment;
import com.wellaren.entity.firebase.Post;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.fragment.ComposerListener;
import com.wellaren.fragment.EndlessScrollListener;
import com.wellaren.fragment.ItemClickSupport;
import com.wellaren.post.detail.PostDetailAdapter;
import com.wellaren.helper.ColorHelper;
import com.wellaren.helper.ExceptionHelper;
import com.wellaren.util.TextHelper;
import com.wellaren.view.ComposerBar;
import com.wellaren.view.KeyboardAwareRelativeLayout;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the listener passed to the swipe layout, the composer bar and the
 * recycler view, so refresh, send and scroll callbacks all land in this class.
 */
public final class PostDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ComposerListener,ObservableScrollViewCallbacks {

    /**
     * Set in onCreateView by casting getActivity(), so the host must be a PostDetailActivity; the
     * option handlers, the clipboard copies and the toolbar moves go through it.
     */
    public PostDetailActivity activity;
    private Module module;
    private Context context;
    private long moduleId;

    /**
     * Queried by the home button handler to find out whether the soft keyboard is currently
     * showing.
     */
    public KeyboardAwareRelativeLayout keyboardLayout;

    private ObservableRecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private MultiSwipeRefreshLayout swipeRefresh;
    /**
     * The same list instance is handed to PostDetailAdapter, and loadComments clears and refills
     * it in place; assigning a new list here would leave the adapter showing the old one.
     */
    private List<Comment> comments=new ArrayList<>();
    private PostDetailAdapter adapter;
    public ComposerBar composerBar;
    final Handler handler = new Handler();

    /**
     * Both are filled from the application's postList in onCreate, with position taken from the
     * intent extra.
     */
    private List<Post> posts;
    private int position;

    /**
     * The post on screen; it is set only when the shared list exists and is read by the menus, the
     * share intent, the comment query and new comments.
     */
    Post post;

    public final void onEvent(PostEvent event) {
        if (event.post != null && event.post.getPostId().equals(post.getPostId())) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With a POSITION extra of 3 the fourth post of the shared list is shown; Bundle.getInt
        // gives 0 when the key is absent, which selects the first post.
        if (applicationContext.postList != null) {
            posts = applicationContext.postList;
            Bundle extras = getActivity().getIntent().getExtras();
            position = extras.getInt("POSITION");
            post=posts.get(position);
        } else {
            // Without the list, e.g. after the process was restored, there is no post: the screen closes.
            getActivity().finish();
        }

        context = getActivity();
        // Without this the framework does not call onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // Only the exact value "DARK" selects the dark layout; any other primary background
        // setting gets the light one.
        if (applicationContext.metaDataManager.metaData.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.l_fragment_slideup_dark, container, false);

        } else {
            view = inflater.inflate(R.layout.l_fragment_slideup, container, false);
        }

        this.activity = (PostDetailActivity) getActivity();

        this.keyboardLayout = view.findViewById(R.id.keyboardLayout);

        this.recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);


        this.recyclerView.setLayoutManager(llm);
        this.recyclerView.setHasFixedSize(false);

        // The listener is built around the same layout manager as the list, and its onEndReached
        // hook forwards to the static onLoadMore.
        this.scrollListener = new EndlessScrollListener(llm) {
                @Override
                public final void onEndReached() {
                    PostDetailFragment.onLoadMore();
                }
            };
        this.recyclerView.addOnScrollListener(this.scrollListener);

        // Routes the observable list's scroll events to onScrollChanged, onDownMotionEvent and
        // onUpOrCancelMotionEvent below.
        this.recyclerView.setScrollViewCallbacks(this);

        ItemClickSupport.addTo(this.recyclerView).onItemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Comments start at adapter position 2
                if (position > 1) {
                    // Adapter position 4, for example, maps to index 2 of the comments list.
                    comments.get(position - 2);
                    return;
                }
                if (position == 1) {
                    TextUtils.isEmpty(post.getLink());
                }

            }
        };


        // The adapter receives the post and the shared comments list, so notifyDataSetChanged
        // after a reload is enough to redraw.
        adapter = new PostDetailAdapter(activity,post,comments);

        this.recyclerView.setAdapter(adapter);
        // Adapter actions are forwarded to the static onAdapterAction.
        adapter.itemListener = new PostDetailAdapter.ItemListener() {
            @Override
            public void onAction() {
                PostDetailFragment.onAdapterAction();
            }
        };
        adapter.selectable = new PostDetailAdapter.Selectable() {
        };


        this.swipeRefresh = view.findViewById(R.id.swipeRefresh);
        this.swipeRefresh.setOnRefreshListener(this);

        this.swipeRefresh.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Both ends of the spinner's travel are pushed down by the same margin from getTopOffset:
        // a 40px top offset with a 56px margin starts the spinner at 96px.
        int progressViewTopOffset = getResources().
                getDimensionPixelSize(R.dimen.default_swipe_to_refresh_top_expanded_offset);
        int progressViewBottomOffset = getResources().
                getDimensionPixelSize(R.dimen.default_swipe_to_refresh_bottom_expanded_offset);

        int extraMargin = getTopOffset();

        this.swipeRefresh.setProgressViewOffset(false,
                progressViewTopOffset + extraMargin,
                progressViewBottomOffset + extraMargin);

        this.swipeRefresh.setSwipeableChildren(R.id.scrollableContent);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry a "ModuleId" long; getLong returns 0 when it is missing, and
        // the module found for it may be null, which the title code tolerates.
        Bundle args = getArguments();
        this.moduleId = args.getLong("ModuleId");
        this.module = applicationContext.moduleManager.getModule(this.moduleId);

        // Long-presses on the list then open a context menu whose selections arrive in
        // onContextItemSelected.
        registerForContextMenu(this.recyclerView);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title text is the module's display name, tinted with a color contrasting with the
        // parsed ActionBarBgColor; any failure here leaves the default title, and only exceptions
        // with a message are logged.
        try {
            SpannableString spannableTitle = null;
            if (module != null) {
                spannableTitle = new SpannableString(TextHelper.getDisplayText(applicationContext, module.getName()));
            }
            spannableTitle.setSpan(new ForegroundColorSpan(ColorHelper.getContrastColor(Color.parseColor(applicationContext.metaDataManager.metaData.ActionBarBgColor))), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ActionBar actionBar = ((PostDetailActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(spannableTitle);
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                ExceptionHelper.log(ex);
            }
        }

        // The composer bar is looked up only now because the fragment's view exists at this point;
        // registering this fragment as its listener is what makes onSend fire.
        this.composerBar = getView().findViewById(R.id.composerBar);
        this.composerBar.setShowAttach(false);
        this.composerBar.setComposerListener(this);
        this.composerBar.setRootView(getView().findViewById(R.id.keyboardLayout));

        Configuration conf = getResources().getConfiguration();
        // KEYBOARDHIDDEN_YES passes true, any other keyboard state passes false.
        this.composerBar.onKeyboardStateChanged(conf.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES);


        // The first load runs without scrolling, so the screen opens at the top of the post.
        onRefresh();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeating the check on each configuration change keeps the composer in step with
        // hardware keyboard changes.
        this.composerBar.onKeyboardStateChanged(newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The menu item's order carries the comment index: an order of 0 targets the first element
        // of the comments list.
        int position = item.getOrder();
        switch (item.getItemId()) {

            case R.id.deleteComment: {
                Comment deleteComment = comments.get(position);
                // Deleting runs a CommentTask holding the selected comment.
                new CommentTask(deleteComment).execute();
                break;
            }

            case  R.id.reportComment: {
                Comment feedback = comments.get(position);
                Toast.makeText(applicationContext, R.string.dlg_report_post_title, Toast.LENGTH_LONG).show();
                break;
            }

            case  R.id.copyPost: {
                Comment copy = comments.get(position);
                // The confirmation toast appears only when copyToClipboard reports success.
                if (this.activity.copyToClipboard(copy.getContent(), R.string.copy_to_clipboard_comment)) {
                    Toast.makeText(activity, R.string.copy_to_clipboard_past, Toast.LENGTH_LONG).show();
                }
                break;
            }

            // Updating from the context menu runs a PostTask for the whole post, whatever comment
            // the order points at.
            case R.id.updatePost:
                new PostTask(post).execute();
                break;

            default:
                break;
        }
        // The superclass result is returned for every item, handled or not.
        return super.onContextItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification, menu);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem share = menu.findItem(R.id.share);
        // TextUtils.isEmpty treats null as empty, so a post with no link hides Share and one with
        // no content hides Copy; Feedback is hidden for every post.
        if (TextUtils.isEmpty(post.getLink())) share.setVisible(false);

        MenuItem copy = menu.findItem(R.id.copy);
        if (TextUtils.isEmpty(post.getContent())) copy.setVisible(false);

        MenuItem feedback = menu.findItem(R.id.feedback);
        feedback.setVisible(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The first press only closes the keyboard and emoji drawer; back navigation
                // happens only when neither is showing.
                if (keyboardLayout.isKeyboardVisible() || composerBar.isEmojiVisible()) {
                    activity.hideSoftKeyboard();
                    composerBar.hideEmojiDrawer(false);
                } else {
                    activity.onBackPressed();
                }
                break;
            case R.id.copy:
                if (this.activity.copyToClipboard(post.getContent(), R.string.copy_to_clipboard_post)) {
                    Toast.makeText(activity, R.string.copy_to_clipboard_past, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.delete:
                new MaterialDialog.Builder(activity)
                        .title(R.string.dlg_delete_post_title)
                        .content(R.string.dlg_delete_post_content)
                        .cancelable(true)
                        .positiveText(R.string.dlg_delete_post_positive)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which)
                            {
                            }
                        })
                        .show();
                break;
            case R.id.feedback: {
                new MaterialDialog.Builder(activity)
                        .title(R.string.dlg_feedback_title)
                        .items(R.array.feedback_options)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        })
                        .positiveText(R.string.dlg_feedback_positive)
                        .negativeText(R.string.cancel)
                        .cancelable(true)
                        .show();
                break;
            }
            case R.id.share:
            {
                // Shares plain text through a chooser, with the post title as subject and its link
                // as body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, post.getLink());
                startActivity(Intent.createChooser(intent, getString(R.string.menu_share_post)));
                break;
            }
            case R.id.update:
            {
                new PostTask(post).execute();
                break;
            }
            case R.id.report:
                new MaterialDialog.Builder(activity)
                        .title(R.string.dlg_report_post_title)
                        .content(R.string.dlg_report_post_content)
                        .cancelable(true)
                        .positiveText(R.string.dlg_report_post_title)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public final void onClick(MaterialDialog dialog, DialogAction which)
                            {
                            }
                        })
                        .show();
                break;
        default:
             break;
        }
        // As with the context menu, the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Forwards the pause to the composer bar so it can react to the fragment leaving the
        // foreground.
        this.composerBar.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // composerBar is assigned only in onActivityCreated, so it can still be null if the
        // fragment is destroyed before that point.
        if (this.composerBar != null) {
            this.composerBar.onDestroy();
        }

    }



    static void onLoadMore() {

    }

    private static void onAdapterAction() {

    }


    @Override
    public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public final void onDownMotionEvent() {

    }

    // Hides the toolbar when scrolling up and shows it again when scrolling down
    @Override
    public final void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // A 56px toolbar, for example, is moved to -56 on an upward scroll, and back to 0 on a
        // downward one; the isToolbarShown checks avoid repeating a move already made.
        if (scrollState == ScrollState.UP) {
            if (this.activity.isToolbarShown()) {
                activity.moveToolbar(-activity.toolbar.getHeight());
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!this.activity.isToolbarShown()) {
                activity.moveToolbar(0);
            }
        }
    }

    public final void onEvent(RefreshEvent event) {
    }

    public final void onEvent(CommentEvent event) {
    }

    private void hideProgressBar() {
        try {
            // The Firestore callback can run after the fragment has left its activity, so both the
            // activity and the view are checked before hiding; other failures are only logged.
            if (getActivity() != null && getActivity().findViewById(R.id.progressBar) != null) {
                getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ExceptionHelper.log(ex);
        }
    }

    /**
     * Shows the activity's progress bar, queries every comment of the current post, then replaces
     * the list contents; scroll true also jumps to the last row once the list is updated.
     */
    private void loadComments(final boolean scroll) {

        try {
            // A missing progress bar only logs the exception; the query still runs.
            ProgressBar progressBar= getActivity().findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ExceptionHelper.log(ex);
        }

        // Source.DEFAULT asks the server first and falls back to the local cache when it cannot be
        // reached.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("comments")

                .whereEqualTo("postId", post.getPostId())

                .orderBy("createdTime", Query.Direction.ASCENDING)

                .get(Source.DEFAULT)

                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {

                        // The spinner is hidden on both success and failure; on failure the list
                        // keeps its previous contents.
                        hideProgressBar();

                        if (task.isSuccessful()) {
                            // Clearing before refilling keeps the adapter's list in sync with the
                            // query: three matching documents leave exactly three comments.
                            comments.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // ESTIMATE fills server timestamps that are still pending with a
                                // local estimate instead of leaving them null.
                                Comment comment = document.toObject(Comment.class, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE);
                                comments.add(comment);
                            }

                            if (comments != null) {
                                adapter.notifyDataSetChanged();
                            }

                            if (scroll) {
                                // Posting to the list defers the scroll until after the new items
                                // are laid out; with 5 items the target is position 4.
                                recyclerView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                         recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public final void onRefresh() {
        // Called both by the swipe gesture and by onActivityCreated, and neither path scrolls.
        loadComments(false);
    }

    // Saves the composed text as a new comment, then reloads the list and scrolls to its end
    @Override
    public final boolean onSend(String text) {
        try {
            // Whitespace-only text writes nothing, yet the method still returns true.
            if (text.trim().length() > 0) {

                AuthManager.getInstance(applicationContext);
                // A signed-out user is sent to sign-in and false is returned, so nothing is
                // written on this attempt.
                if (!AuthManager.isSignedIn()) {
                    AuthManager.getInstance(applicationContext);
                    AuthManager.signIn(getActivity());
                    return false;
                }
                ((PostDetailActivity)getActivity()).hideSoftKeyboard();
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                Comment comment = new Comment();
                comment.setPostId(post.getPostId());
                comment.setUserId(firebaseUser.getUid());
                comment.setUserDispName(firebaseUser.getDisplayName());
                // The stored content is read again from the composer bar and trimmed, not taken
                // from the text argument.
                comment.setContent(composerBar.getText().toString().trim());

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // The id is generated on the client, so the comment's commentId equals its
                // document id before the write happens.
                DocumentReference documentRef = db.collection("comments").document(Util.autoId());
                comment.setCommentId(documentRef.getId());

                // The list is reloaded, with a scroll to the end, only after the write succeeds; a
                // failed write leaves it as it was.
                documentRef.set(comment).addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        loadComments(true);
                    }

                });

            }

        } catch (Exception ex) {
            // Any exception is printed, and the method still reports true to the composer.
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * A raw-typed AsyncTask for the whole post: doInBackground runs fetchToken on a background
     * thread and hands its null result to onPostExecute.
     */
    private final class PostTask extends AsyncTask {
        private Post post;
        private boolean tokenRetrieved = false;

        public PostTask(Post post) {
            this.post = post;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchToken();
        }

        @Override
        protected void onPostExecute(Object o) {

        }

        /**
         * Sets tokenRetrieved and returns null; anything thrown in the try is logged with the
         * "Wellaren" tag.
         */
        private Void fetchToken() {
            try {
                tokenRetrieved = true;
            } catch (Exception ex) {
                Log.e("Wellaren", "Error retrieving ID token.", ex);
            }
            return null;
        }

    }

    /**
     * The same task shape as PostTask, but it holds the comment chosen from the context menu.
     */
    private final class CommentTask extends AsyncTask {
        private Comment comment;
        private boolean tokenRetrieved = false;

        public CommentTask(Comment comment) {
            this.comment = comment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchToken();
        }

        @Override
        protected void onPostExecute(Object o) {

        }

        private Void fetchToken() {
            try {
                tokenRetrieved = true;
            } catch (Exception ex) {
                Log.e("Wellaren", "Error retrieving ID token.", ex);
            }
            return null;
        }

    }
}
