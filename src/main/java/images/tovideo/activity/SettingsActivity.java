/*
 * Shows a radio group for the shape of the project's pictures, ticks the button that matches the
 * stored mode, and writes the new mode back whenever the user ticks another button.
 */
package images.tovideo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.veltefen.maker.R;

import images.tovideo.utils.PreferenceManager;
import images.tovideo.view.CustomTextView;

/**
 * Settings: the image mode of the project ("square", "portrait" or "landscape"), which the
 * editor, story board and video maker read through PreferenceManager.getImageMode().
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CustomTextView toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.screens_settings_title);
        // The cast holds only while the title's parent in the layout is a Toolbar; centring is
        // done through the Toolbar's own layout gravity.
        Toolbar.LayoutParams param = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        param.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(param);

        ((ImageButton) findViewById(R.id.ivBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RadioGroup rgImageMode = (RadioGroup) findViewById(R.id.rgImageMode);
        String mode = PreferenceManager.getImageMode();
        // Any stored value other than "portrait" or "landscape" shows as square.
        if (mode.equals("portrait"))
            rgImageMode.check(R.id.rbPortrait);
        else if (mode.equals("landscape"))
            rgImageMode.check(R.id.rbLandscape);
        else
            rgImageMode.check(R.id.rbSquare);
        // The listener is attached after the initial check, so ticking the stored mode on screen
        // does not write it back again.
        rgImageMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, saves "square".
                if (checkedId == R.id.rbPortrait)
                    PreferenceManager.setImageMode("portrait");
                else if (checkedId == R.id.rbLandscape)
                    PreferenceManager.setImageMode("landscape");
                else
                    PreferenceManager.setImageMode("square");
            }
        });
    }
}
