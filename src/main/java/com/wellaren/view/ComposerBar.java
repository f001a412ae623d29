/*
 * The bar's views come from view_composer_bar inflated into this vertical LinearLayout, and the
 * constructor wires the send button, the emoji toggle and every emoji key. Sending hands the
 * field's text to the ComposerListener and clears the field only when the listener returns true.
 * The emoji drawer and the soft keyboard are kept apart. Opening the drawer hides the keyboard
 * from rootView's window; closing it through the toggle brings the keyboard back;
 * onKeyboardStateChanged and onPause close it without the keyboard. The owner calls
 * setComposerListener and setRootView after construction and onDestroy at its end.
 */
package com.wellaren.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellaren.R;
import com.wellaren.fragment.ComposerListener;

/** The bar where a comment is typed: attach, emoji drawer (in place of the keyboard), text field and send. */
public class ComposerBar extends LinearLayout {

    private final EditText text;
    private final View attach;
    private final ViewGroup emojiDrawer;
    private ComposerListener composerListener;
    private View rootView;

    public ComposerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // inflate with this as the parent attaches the layout's views to the bar, so the
        // findViewById calls below search among them.
        inflate(context, R.layout.view_composer_bar, this);
        text = findViewById(R.id.composerText);
        attach = findViewById(R.id.composerAttach);
        emojiDrawer = findViewById(R.id.emojiDrawer);

        findViewById(R.id.composerSend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes out as typed, spaces included. With no listener, or when the
                // listener returns false, the field keeps its text so the user can press send
                // again.
                if (composerListener != null && composerListener.onSend(text.getText().toString())) {
                    text.setText("");
                }
            }
        });
        findViewById(R.id.composerEmoji).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: closing through it gives the field focus and the
                // keyboard, and opening it hides the keyboard.
                if (isEmojiVisible()) {
                    hideEmojiDrawer(true);
                } else {
                    showEmojiDrawer();
                }
            }
        });
        OnClickListener emojiKey = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key must be a TextView whose text is the emoji. That text is appended at
                // the end of the field, not at the cursor.
                text.append(((TextView) v).getText());
            }
        };
        // Only the drawer's direct children present at construction get the listener; keys added
        // later do nothing when tapped.
        for (int i = 0; i < emojiDrawer.getChildCount(); i++) {
            emojiDrawer.getChildAt(i).setOnClickListener(emojiKey);
        }
    }

    public void setComposerListener(ComposerListener composerListener) {
        this.composerListener = composerListener;
    }

    public void setShowAttach(boolean show) {
        // GONE rather than INVISIBLE, so a hidden attach button takes no room in the bar.
        attach.setVisibility(show ? VISIBLE : GONE);
    }

    /** The screen's root, whose window the keyboard is hidden from while the emoji drawer is open. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public Editable getText() {
        // The field's live Editable, so appending to it changes both what is shown and what send
        // passes on.
        return text.getText();
    }

    public boolean isEmojiVisible() {
        return emojiDrawer.getVisibility() == VISIBLE;
    }

    private void showEmojiDrawer() {
        // With no root view set, the keyboard is left as it is and the drawer opens alongside it.
        if (rootView != null) {
            inputMethodManager().hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
        emojiDrawer.setVisibility(VISIBLE);
    }

    /** Closes the emoji drawer, and with showKeyboard gives the text field the keyboard in its place. */
    public void hideEmojiDrawer(boolean showKeyboard) {
        emojiDrawer.setVisibility(GONE);
        if (showKeyboard) {
            // showSoftInput acts on the focused view, so the field takes focus first.
            text.requestFocus();
            inputMethodManager().showSoftInput(text, 0);
        }
    }

    /** A keyboard that comes out takes the emoji drawer's place. */
    public void onKeyboardStateChanged(boolean keyboardHidden) {
        // A hidden keyboard leaves the drawer as it is; a keyboard that comes out closes the
        // drawer without requesting the keyboard again.
        if (!keyboardHidden) {
            hideEmojiDrawer(false);
        }
    }

    public void onPause() {
        // Closes the drawer without the keyboard, so a paused screen does not request input.
        hideEmojiDrawer(false);
    }

    public void onDestroy() {
        // Afterwards the buttons still work on the field, but send reaches no listener and leaves
        // the text in place, and opening the drawer no longer hides the keyboard.
        composerListener = null;
        rootView = null;
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
