package com.belvifen.mifistatut;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.theme.ThemeColors;

/**
 * Shows one section of the app on its own screen, chosen by the "fragment_key" extra (favoris,
 * zone_expires, video_magique_fusion, audio_fusion, or any tab key of the main screen).
 */
public class IsolatedActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.isolated_container);
        container.setBackgroundColor(ThemeColors.getColor(this, R.color.bg_dark));
        setContentView(container);
        String key = getIntent().getStringExtra("fragment_key");
        Fragment fragment = key == null ? null : MainActivity.createFragment(key);
        if (fragment == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }
}
