/*
 * Builds the screen in code: two buttons sit above a container that takes the remaining height.
 * The load button asks the shared AdManager to load ads for this activity. The show button asks it
 * to show one ad into the container, with null as the first argument.
 */
package com.garnolia.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnolia.ad.AdManager;

/**
 * An app's screen that uses the ad module: one button loads the ads, the other shows one into the
 * container below them.
 */
public class ExampleActivity extends Activity {
    Button loadButton;
    Button showButton;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager adManager = AdManager.getInstance(getApplication());

        loadButton = new Button(this);
        loadButton.setText("Load ads");
        loadButton.setOnClickListener(v -> adManager.loadAds(this));
        showButton = new Button(this);
        showButton.setText("Show ad");
        // The listener reads container only when clicked, so it sees the FrameLayout assigned on
        // the next line even though container is still null when the lambda is created.
        showButton.setOnClickListener(v -> adManager.showAd(null, this, container));
        container = new FrameLayout(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(loadButton);
        layout.addView(showButton);
        // Height 0 with weight 1 makes the container fill whatever space the two buttons leave
        // below them.
        layout.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }
}
