/*
 * Replacement for NewbieGuide (not served by any registry): shows each guide page's layout once per label
 * over the activity's content; a tap dismisses it. Shown labels are kept in SharedPreferences.
 */
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.app.hubert.guide.model.GuidePage;
import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String label;
        private final List<GuidePage> pages = new ArrayList<>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            pages.add(page);
            return this;
        }

        /**
         * Unlike the library, where show returns a controller and pages draw a mask around
         * highlighted views, this stub returns nothing and only adds each page's inflated layout
         * over the content view.
         */
        public void show() {
            SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Activity.MODE_PRIVATE);
            if (pages.isEmpty() || sp.getBoolean(label, false)) return;
            sp.edit().putBoolean(label, true).apply();
            showPage(0);
        }

        private void showPage(int index) {
            if (index >= pages.size()) return;
            ViewGroup content = activity.findViewById(android.R.id.content);
            View guide = LayoutInflater.from(activity).inflate(pages.get(index).getLayoutRes(), content, false);
            guide.setClickable(true);
            guide.setOnClickListener(v -> {
                content.removeView(v);
                showPage(index + 1);
            });
            content.addView(guide);
        }
    }
}
