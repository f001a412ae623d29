/*
 * Shows one post and its comments as a single scrolling list: row 0 is a spacer, row 1 is the post
 * and each later row is one comment. getItemViewType maps a position to a row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder from the
 * shared post and comment list. Colors come from the application context's color theme on every
 * bind, and avatars load through Glide from a storage path built from the user id. The reload
 * button runs a RefreshTask that shows a blocking progress dialog and then redraws every row.
 */
package com.wellaren.post.detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import co.lujun.androidtagview.TagContainerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wellaren.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.GlideApp;
import com.wellaren.context.GlideRequests;
import com.wellaren.entity.firebase.Comment;
import com.wellaren.entity.firebase.MediaItem;
import com.wellaren.entity.firebase.Post;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Positions are fixed by offset rather than by a header list, so every index into comments is the
 * adapter position minus 2, both when binding and in the comment context menu.
 */
public final class PostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and read by onCreateViewHolder; any value other than
     * the spacer or post type is built as a comment row.
     */
    private static final int VIEW_TYPE_SPACER = 0;
    private static final int VIEW_TYPE_POST = 1;
    private static final int VIEW_TYPE_COMMENT = 2;

    /**
     * Cast from the context's application object, so the hosting app must use ApplicationContext;
     * it supplies colorTheme for every bind and openLink for the link row.
     */
    private ApplicationContext appContext;
    private Context context;
    /**
     * Formats created times as relative phrases; one instance is reused for the post and all
     * comments.
     */
    private PrettyTime prettyTime;
    private LayoutInflater inflater;
    private int avatarSize = 0;
    private Post post;
    /**
     * Read by position, so a change to this list needs a matching notify call on the adapter or
     * positions will drift from rows.
     */
    List<Comment> comments;
    public ItemListener itemListener;
    public Selectable selectable;

    /**
     * Only stores its inputs and derives the inflater and avatar pixel size from the context;
     * nothing is bound until the RecyclerView asks for rows.
     */
    public PostDetailAdapter(Context context, Post post, List<Comment> comments) {
        this.context = context;
        this.appContext = (ApplicationContext) context.getApplicationContext();
        this.prettyTime = new PrettyTime();
        this.comments = comments;
        this.post = post;
        inflater = LayoutInflater.from(context);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.avatar_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row kind has its own layout and holder, and onBindViewHolder picks its branch by
        // the holder's class, so both methods must change together when a kind is added.
        if (viewType == VIEW_TYPE_SPACER) {
            View view = inflater.inflate(R.layout.item_list_footer, parent, false);
            return new SpacerViewHolder(view);
        } else if (viewType == VIEW_TYPE_POST) {
            View view = inflater.inflate(R.layout.item_post_detail, parent, false);
            return new PostViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_comment, parent, false);
            return new CommentViewHolder(view);
        }
    }

    /**
     * The total is the comment count plus the two fixed rows, so an empty comment list still
     * yields 2 rows, and 3 comments yield 5 with comments at positions 2 to 4.
     */
    @Override
    public int getItemCount() {
        // Spacer and post rows come before the comments
        return comments.size() + 2;
    }

    /**
     * Holds the footer layout used as a spacer; binding does nothing for it.
     */
    public final class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View view) {
            super(view);
        }


    }

    /**
     * Holds every view the post row can show; the constructor looks them up once and wires clicks,
     * and binding decides which are visible.
     */
    public final class PostViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        FrameLayout container;

        TextView title;

        TextView snippet;

        SimpleDraweeView thumbnail;

        SimpleDraweeView secondaryThumbnail;

        TextView timeText;

        TextView authorName;

        TextView bodyText;

        RelativeLayout bodyContainer;

        ImageView avatar;

        SimpleDraweeView publisherIcon;

        TextView publisherName;

        RelativeLayout articleContainer;

        LinearLayout linkContainer;

        View footer;

        NineGridImageView imageGrid;

        TextView likeCount;

        TextView commentCount;

        RelativeLayout likeContainer;

        TagContainerLayout tagContainer;

        LinearLayout actionBar;

        AVLoadingIndicatorView loadingIndicator;

        ImageView actionIcon;

        RelativeLayout bottomContainer;

        CircleButton shareButton;

        CircleButton reloadButton;

        /**
         * Registers this holder as the context menu builder for the whole row view before the
         * child views are looked up.
         */
        public PostViewHolder(View view) {
            super(view);
            view.setOnCreateContextMenuListener(this);
            container = view.findViewById(R.id.container);
            title = view.findViewById(R.id.postTitle);
            // Fixed at 16sp per holder here, so binding only changes the title's text, color and
            // visibility.
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            snippet = view.findViewById(R.id.postSnippet);
            thumbnail = view.findViewById(R.id.postThumbnail);
            secondaryThumbnail = view.findViewById(R.id.postSecondaryThumbnail);
            timeText = view.findViewById(R.id.postTime);
            authorName = view.findViewById(R.id.postAuthor);
            bodyText = view.findViewById(R.id.postBody);
            bodyContainer = view.findViewById(R.id.postBodyContainer);
            avatar = view.findViewById(R.id.postAvatar);
            publisherIcon = view.findViewById(R.id.publisherIcon);
            publisherName = view.findViewById(R.id.publisherName);
            articleContainer = view.findViewById(R.id.articleContainer);
            linkContainer = view.findViewById(R.id.linkContainer);
            // Reads the adapter's post at click time, and opens nothing when the post has no link.
            linkContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.getLink() != null) {
                        appContext.openLink(post.getLink());
                    }
                }
            });
            footer = view.findViewById(R.id.postFooter);
            imageGrid = view.findViewById(R.id.imageGrid);
            likeCount = view.findViewById(R.id.likeCount);
            commentCount = view.findViewById(R.id.commentCount);
            likeContainer = view.findViewById(R.id.likeContainer);
            tagContainer = view.findViewById(R.id.tagContainer);
            actionBar = view.findViewById(R.id.postActionBar);
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            actionIcon = view.findViewById(R.id.actionIcon);
            bottomContainer = view.findViewById(R.id.bottomContainer);
            shareButton = view.findViewById(R.id.shareButton);
            reloadButton = view.findViewById(R.id.reloadButton);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Each click starts a new RefreshTask with the adapter's post; the task's dialog
            // cannot be dismissed by the user, which keeps a second click from landing while it
            // runs.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new RefreshTask(post).execute();
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Only sets a header title; the post row adds no menu items.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(context.getString(R.string.post_thread));
        }
    }

    /**
     * AsyncTask whose hooks run in a fixed order: onPreExecute shows the dialog on the UI thread,
     * doInBackground sets the loaded flag off it, and onPostExecute closes the dialog and reports
     * the result on the UI thread.
     */
    private final class RefreshTask extends AsyncTask<Void, Void, Void> {
        private MaterialDialog dialog;
        private Post post;
        /**
         * Starts false and is read in onPostExecute to choose between redrawing the list and
         * showing an error toast.
         */
        private boolean loaded = false;

        public RefreshTask(Post post) {
            this.post = post;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate progress with touch-outside and back cancel both off, so the dialog
            // stays until onPostExecute dismisses it.
            dialog = new MaterialDialog.Builder(context)
                    .content(R.string.loading)
                    .progress(true, 0)
                    .progressIndeterminateStyle(false)
                    .canceledOnTouchOutside(false).cancelable(false)
                    .show();
        }

        @Override
        protected Void doInBackground(Void[] params) {
            try {
                loaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before the branch so the dialog closes whether the refresh succeeded,
            // failed or threw.
            dialog.dismiss();
            try {
                if (loaded) {
                    // Redraws every row, spacer and comments included, since the task does not
                    // track which rows changed.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, R.string.msg_error_try_again, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(context, R.string.msg_error_try_again, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Branches on the holder's class; comment rows map position to list index by subtracting the
     * two fixed rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof SpacerViewHolder) {
        } else if (viewHolder instanceof PostViewHolder) {
            PostViewHolder holder = (PostViewHolder) viewHolder;

            // Every optional part is hidden first because holders are reused; the checks below
            // reveal only what this post has, and the later visibility tests depend on this
            // starting state.
            holder.thumbnail.setVisibility(View.GONE);
            holder.secondaryThumbnail.setVisibility(View.GONE);
            holder.footer.setVisibility(View.GONE);
            holder.bodyContainer.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.snippet.setVisibility(View.GONE);
            holder.publisherName.setVisibility(View.GONE);
            holder.publisherIcon.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.GONE);
            holder.articleContainer.setVisibility(View.GONE);
            holder.actionBar.setVisibility(View.GONE);

            // Colors are applied on each bind rather than in the constructor, so a change to
            // colorTheme shows up the next time a row is bound.
            holder.container.setBackgroundColor(appContext.colorTheme.backgroundColor);
            holder.timeText.setTextColor(appContext.colorTheme.secondaryTextColor);
            holder.authorName.setTextColor(appContext.colorTheme.secondaryTextColor);
            holder.publisherName.setTextColor(appContext.colorTheme.secondaryTextColor);
            holder.snippet.setTextColor(appContext.colorTheme.secondaryTextColor);

            holder.title.setTextColor(appContext.colorTheme.primaryTextColor);
            holder.bodyText.setTextColor(appContext.colorTheme.primaryTextColor);

            holder.shareButton.setColor(appContext.colorTheme.buttonColor);
            holder.reloadButton.setColor(appContext.colorTheme.buttonColor);
            holder.linkContainer.setBackgroundColor(appContext.colorTheme.linkBackgroundColor);

            // Type names are matched exactly and case-sensitively; a null or other type shows
            // neither an article preview nor an image grid.
            if (this.post.getType() != null && this.post.getType().equals("ARTICLE")) {
                // Any exception while filling the preview is swallowed, leaving whatever was
                // already made visible in place and the rest hidden.
                try {
                    holder.articleContainer.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(this.post.getTitle())) {
                        holder.title.setText(this.post.getTitle());
                        holder.title.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(this.post.getSnippet())) {
                        holder.snippet.setText(this.post.getSnippet());
                        holder.snippet.setVisibility(View.VISIBLE);
                    }

                    // The thumbnail is shown whenever a Uri object results, and the old controller
                    // is passed in so Fresco can reuse it when the row is rebound.
                    Uri thumbUri = Uri.parse(this.post.getThumbnail());
                    if (thumbUri != null) {
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setUri(thumbUri);
                        controllerBuilder.setAutoPlayAnimations(true);
                        DraweeController controller = controllerBuilder
                                .setOldController(holder.thumbnail.getController()).build();
                        holder.thumbnail.setController(controller);
                    }
                } catch (Exception e) {
                }
            } else if (this.post.getType() != null && this.post.getType().equals("IMAGE")) {
                // Each media string becomes a MediaItem with only mediaId set, in the post's
                // order, and the list is handed to the grid with the shared imageAdapter; a
                // failure here is swallowed like the article branch.
                try {
                    holder.imageGrid.setVisibility(View.VISIBLE);
                    holder.imageGrid.setAdapter(imageAdapter);

                    List<MediaItem> mediaItems = new ArrayList<>();
                    for (String media : this.post.getMedias()) {
                        MediaItem mediaItem = new MediaItem();
                        mediaItem.mediaId = media;
                        mediaItems.add(mediaItem);
                    }

                    holder.imageGrid.setImagesData(mediaItems);
                } catch (Exception e) {
                }
            }

            // A post with no created time hides the time text instead of showing stale text from a
            // reused holder.
            if (this.post.getCreatedTime() != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(this.prettyTime.format(this.post.getCreatedTime().toDate()));
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            // The avatar is loaded from a storage location made by appending the user id to a
            // fixed bucket path, circle-cropped and with animation off.
            StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://sample-bucket.example/avatars/" + this.post.getUserId());
            GlideRequests glideRequests = GlideApp.with(context);
            glideRequests.load(ref)
                    .dontAnimate()
                    .disallowHardwareConfig()
                    .circleCrop()
                    .into(holder.avatar);

            // Null or empty display names become an empty string so a reused holder does not keep
            // the previous author.
            holder.authorName.setText(!TextUtils.isEmpty(this.post.getUserDispName()) ? this.post.getUserDispName() : "");

            // The body container is shown only for non-empty content; otherwise it stays hidden
            // from the reset above.
            if (!TextUtils.isEmpty(this.post.getContent())) {
                holder.bodyContainer.setVisibility(View.VISIBLE);
                holder.bodyText.setText(this.post.getContent());
            }
            // A non-null publisher name shows both name and icon; if the icon link fails to parse,
            // the icon is set to a null URI so a reused holder drops the old image.
            if(this.post.getPublisherName() != null){
                holder.publisherName.setVisibility(View.VISIBLE);
                holder.publisherIcon.setVisibility(View.VISIBLE);

                holder.publisherName.setText(this.post.getPublisherName());
                Uri publisherIconUri = null;
                try {publisherIconUri = Uri.parse(this.post.getPublisherIconLink());} catch (Exception e) {}
                if (publisherIconUri != null) {
                    holder.publisherIcon.setImageURI(publisherIconUri);
                } else { holder.publisherIcon.setImageURI((Uri)null); }
            }

            // Non-article posts can still show the article container, for example a post with only
            // a publisher name.
            if (holder.publisherName.getVisibility() == View.VISIBLE ||
                    holder.publisherIcon.getVisibility() == View.VISIBLE ||
                    holder.title.getVisibility() == View.VISIBLE ||
                    holder.snippet.getVisibility() == View.VISIBLE ||
                    holder.secondaryThumbnail.getVisibility() == View.VISIBLE) {
                holder.articleContainer.setVisibility(View.VISIBLE);
            }

            // Separate a text-only article preview from the body text
            if (holder.secondaryThumbnail.getVisibility() == View.GONE &&
                    holder.thumbnail.getVisibility() == View.GONE &&
                    holder.articleContainer.getVisibility() == View.VISIBLE &&
                    holder.bodyContainer.getVisibility() == View.VISIBLE &&
                    holder.bodyText.getVisibility() == View.VISIBLE &&
                    (holder.title.getVisibility() == View.VISIBLE ||
                            holder.snippet.getVisibility() == View.VISIBLE ||
                            holder.publisherName.getVisibility() == View.VISIBLE ||
                            holder.publisherIcon.getVisibility() == View.VISIBLE ||
                            holder.secondaryThumbnail.getVisibility() == View.VISIBLE ||
                            holder.thumbnail.getVisibility() == View.VISIBLE
                    )){
                // The footer appears only when neither thumbnail is shown, the article container
                // and body are both visible and at least one of title, snippet, publisher name or
                // icon is visible; a post with a title and body but no thumbnail gets it, one with
                // a thumbnail does not.
                holder.footer.setVisibility(View.VISIBLE);
            }

            // A zero or negative like count shows empty text rather than 0.
            if (this.post.getLikeCount() > 0) {
                holder.likeCount.setText(String.valueOf(this.post.getLikeCount()));
            } else {
                holder.likeCount.setText("");
            }

            // The like row is always shown and the bottom container always hidden for the post,
            // whatever the previous bind left.
            holder.likeContainer.setVisibility(View.VISIBLE);
            holder.bottomContainer.setVisibility(View.GONE);

            // Icons are set on every bind so a reused holder always shows share and reload.
            holder.shareButton.setImageResource(R.drawable.share_variant);
            holder.shareButton.setColorFilter(0);
            holder.reloadButton.setImageResource(R.drawable.reload);
            holder.reloadButton.setColorFilter(0);

        } else if (viewHolder instanceof CommentViewHolder) {
            // Comment rows start at position 2, so position 4 reads comments.get(2).
            Comment comment = this.comments.get(position - 2);
            CommentViewHolder holder = (CommentViewHolder) viewHolder;

            holder.container.setBackgroundColor(appContext.colorTheme.backgroundColor);
            holder.timeText.setTextColor(appContext.colorTheme.secondaryTextColor);
            holder.authorName.setTextColor(appContext.colorTheme.secondaryTextColor);
            holder.contentText.setTextColor(appContext.colorTheme.primaryTextColor);

            if (comment.getCreatedTime() != null) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(this.prettyTime.format(comment.getCreatedTime().toDate()));
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://sample-bucket.example/avatars/" + comment.getUserId());
            GlideRequests glideRequests = GlideApp.with(context);
            glideRequests.load(ref)
                    .dontAnimate()
                    .disallowHardwareConfig()
                    .circleCrop()
                    .into(holder.avatar);

            // As with the post, a missing name or content is cleared instead of left from the
            // previous comment.
            holder.authorName.setText(!TextUtils.isEmpty(comment.getUserDispName()) ? comment.getUserDispName() : "");

            if (!TextUtils.isEmpty(comment.getContent())) {
                holder.contentText.setText(comment.getContent());
            } else {
                holder.contentText.setText(null);
            }

            // Hides the divider under the last comment only: with 3 comments the last row is
            // position 4, and 4 - 1 equals the size 3. INVISIBLE keeps the row height the same as
            // other comments.
            if (comments.size() == position - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 is the spacer, position 1 the post and every higher position a comment;
     * getItemCount and the position - 2 index rely on this layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_SPACER;
        } else if (position == 1) {
            return VIEW_TYPE_POST;
        }
        return VIEW_TYPE_COMMENT;
    }

    /**
     * Holds one comment row's views; several are looked up but not changed by binding.
     */
    public final class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ImageView avatar;

        FrameLayout container;

        TextView authorName;

        TextView contentText;

        TextView timeText;

        ImageView actionIcon;

        RelativeLayout actionContainer;

        AVLoadingIndicatorView loadingIndicator;

        View divider;

        public CommentViewHolder(View view) {
            super(view);
            view.setOnCreateContextMenuListener(this);
            timeText = view.findViewById(R.id.commentTime);
            authorName = view.findViewById(R.id.commentAuthor);
            contentText = view.findViewById(R.id.commentContent);
            avatar = view.findViewById(R.id.avatar);
            divider = view.findViewById(R.id.commentDivider);
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            actionIcon = view.findViewById(R.id.actionIcon);
            actionContainer = view.findViewById(R.id.bottomContainer);
            container = view.findViewById(R.id.container);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Long-pressing the avatar opens the row's context menu; returning true marks the long
            // click as handled.
            avatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.showContextMenu();
                    return true;
                }
            });
        }

        /**
         * The item order carries the comment index, so the menu's selection handler can read which
         * comment was chosen; adapter position 4 gives order 2.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            comments.get(getAdapterPosition() - 2);
            menu.setHeaderTitle(context.getString(R.string.comment_string));
            menu.add(0, R.id.copyPost, getAdapterPosition() - 2, context.getString(R.string.menu_copy));
            menu.add(0, R.id.reportComment, getAdapterPosition() - 2, context.getString(R.string.menu_report));
        }
    }

    public static interface Selectable {
    }

    public static interface ItemListener {
        public void onAction();
    }


    /**
     * Shared by every post row's image grid and given to it on each bind of an image post.
     */
    private NineGridImageViewAdapter<MediaItem> imageAdapter = new NineGridImageViewAdapter<MediaItem>() {
    };

}
