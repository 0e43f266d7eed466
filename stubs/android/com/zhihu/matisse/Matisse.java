/*
 * Stand-in for Matisse (com.zhihu.matisse), which no registry serves. forResult opens
 * ui.MatisseActivity, which lets the system picker choose images and answers the caller with
 * their file paths; obtainPathResult reads those paths from the answer.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.ui.MatisseActivity;

import java.util.List;
import java.util.Set;

public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        return data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity);
    }

    public static final class SelectionCreator {

        private final Activity activity;
        private int maxSelectable = 1;

        SelectionCreator(Activity activity) {
            this.activity = activity;
        }

        /**
         * Like the setters below except maxSelectable, this only returns the builder; Matisse
         * applies each option.
         */
        public SelectionCreator countable(boolean countable) {
            return this;
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        public SelectionCreator restrictOrientation(int orientation) {
            return this;
        }

        public SelectionCreator thumbnailScale(float scale) {
            return this;
        }

        public SelectionCreator imageEngine(com.zhihu.matisse.engine.ImageEngine engine) {
            return this;
        }

        public SelectionCreator showPreview(boolean showPreview) {
            return this;
        }

        public void forResult(int requestCode) {
            Intent intent = new Intent(activity, MatisseActivity.class);
            intent.putExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, maxSelectable);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
