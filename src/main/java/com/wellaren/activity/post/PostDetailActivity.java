/*
 * Hosts the post screen. onCreate colours the toolbar from the shared ApplicationContext metadata
 * and makes it the action bar with an Up arrow. On a fresh start it then adds a PostDetailFragment
 * to fragmentContainer, with only the ModuleId extra as its argument. The other public methods act
 * on the clipboard, the soft keyboard and the toolbar's vertical offset for whoever holds the
 * activity. The toolbar field is set in onCreate, so isToolbarShown and moveToolbar need onCreate
 * to have run.
 */
package com.wellaren.activity.post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.wellaren.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.post.PostDetailFragment;

/** Shows one post with its comments: extras POSITION (index in ApplicationContext.postList) and ModuleId. */
public class PostDetailActivity extends AppCompatActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        toolbar = findViewById(R.id.toolbar);
        ApplicationContext applicationContext = (ApplicationContext) getApplication();
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
        // ActionBarBgColor must hold a readable colour before this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(applicationContext.metaDataManager.metaData.ActionBarBgColor));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar above, so these two steps
        // must keep this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager brings back the fragment it had, so adding one here
        // as well would stack a second in the same container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ModuleId", getIntent().getLongExtra("ModuleId", 0));
            PostDetailFragment fragment = new PostDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    /** Puts the text on the clipboard under the given label; false when there is no text or no clipboard. */
    public boolean copyToClipboard(String text, int labelRes) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Both null cases return before the clipboard is touched; an empty string is still copied.
        if (text == null || clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(labelRes), text));
        return true;
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isToolbarShown() {
        // Only an offset of exactly 0 counts as shown, so a toolbar moved part way, for example to
        // -10, reports false.
        return toolbar.getTranslationY() == 0;
    }

    /** Moves the toolbar by the given offset from its place: 0 shows it, minus its height hides it. */
    public void moveToolbar(int offset) {
        // Translation only shifts where the toolbar is drawn; its layout bounds and the views
        // below it stay where they are.
        toolbar.setTranslationY(offset);
    }
}
