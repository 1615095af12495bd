/*
 * Shows one recommended app passed in as a serializable extra, filling in its title and
 * description. Tapping Install sends the user to the store page for the app's package. The
 * activity closes at once when the extra is missing.
 */
package com.garnolia.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.garnolia.ad.R;
import com.garnolia.ad.service.AppRecommendIntentService;

/**
 * Shows one recommended app with an Install button that opens its store page.
 */
public class AppRecommendActivity extends Activity {
    private static final String EXTRA_ITEM = "item";

    public static void start(Context context, AppRecommendIntentService.AppRecommendItem item) {
        Intent intent = new Intent(context, AppRecommendActivity.class);
        intent.putExtra(EXTRA_ITEM, item);
        // Starting an activity from a context that is not an activity, such as the application or
        // a service, needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);
        AppRecommendIntentService.AppRecommendItem item =
                (AppRecommendIntentService.AppRecommendItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        if (item == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.recommend_title)).setText(item.title);
        ((TextView) findViewById(R.id.recommend_desc)).setText(item.description);
        // The market scheme needs an installed app that handles it; if none does, startActivity
        // throws ActivityNotFoundException.
        findViewById(R.id.recommend_install).setOnClickListener(v -> startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName))));
    }
}
