/*
 * The Application that every screen reaches through getApplication. It holds the shared state: the
 * feed's posts, the look settings, the modules by id and the row colours. It starts Fresco once
 * per process and opens links in other apps. The managers are final and are created with the
 * Application, but their contents are mutable and shared by all screens.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.Module;
import com.wellaren.entity.firebase.Post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's Application: what the screens share. */
public class ApplicationContext extends Application {

    /** The feed's posts; the screen that opens a post puts them here. */
    public List<Post> postList;
    /**
     * Created with the Application, before any activity, so a screen can read metaData and modules
     * without checking for null.
     */
    public final MetaDataManager metaDataManager = new MetaDataManager();
    public final ModuleManager moduleManager = new ModuleManager();
    public final ColorTheme colorTheme = new ColorTheme();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so Fresco is ready before a layout using
        // its views is inflated.
        Fresco.initialize(this);
    }

    /** Opens the link in a browser. */
    public void openLink(String link) {
        // Uri.parse does not check the link; startActivity throws ActivityNotFoundException when
        // no installed app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Required because the intent is started from the Application and not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public static final class MetaDataManager {
        public final MetaData metaData = new MetaData();
    }

    /** Settings of the app's look; plain defaults: a light screen under an indigo action bar. */
    public static final class MetaData {
        /** DARK selects the dark layouts. */
        public String PrimaryBgColor = "LIGHT";
        /** A colour that Color.parseColor reads. */
        public String ActionBarBgColor = "#3F51B5";
    }

    public static final class ModuleManager {
        /** The modules by id. */
        public final Map<Long, Module> modules = new HashMap<>();

        /** The module with that id, or null. */
        public Module getModule(long moduleId) {
            // The id is boxed to a Long for the lookup, and an id with no entry gives null.
            return modules.get(moduleId);
        }
    }

    /** The colours of the list's rows. */
    public static final class ColorTheme {
        public int backgroundColor = Color.WHITE;
        /**
         * Each colour is parsed once, when the ColorTheme is built, and any screen can reassign it
         * afterwards.
         */
        public int primaryTextColor = Color.parseColor("#212121");
        public int secondaryTextColor = Color.parseColor("#616161");
        public int buttonColor = Color.parseColor("#3F51B5");
        public int linkBackgroundColor = Color.parseColor("#ECEFF1");
    }
}
