package com.sydevo.editpack;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.veltefen.maker.R;

import images.tovideo.view.CustomTextView;

/**
 * Edits the text of one text overlay. Started with "stringtext"; Done returns RESULT_OK with the
 * new "stringtext" and "rectstring", the bounds of the text as the editor lays it out
 * (Rect.flattenToString, "0 0 width height" in px). Back returns RESULT_CANCELED and keeps the
 * text as it was.
 */
public class TEditTextActivity extends AppCompatActivity {

    EditText etText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        CustomTextView toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.screens_edit_text_title);
        Toolbar.LayoutParams param = (Toolbar.LayoutParams) toolbarTitle.getLayoutParams();
        param.gravity = Gravity.CENTER;
        toolbarTitle.setLayoutParams(param);

        ((ImageButton) findViewById(R.id.ivBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ImageButton ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setImageResource(R.drawable.ic_done);
        ivBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("stringtext", text);
                returnIntent.putExtra("rectstring", getTextBounds(text).flattenToString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        etText = (EditText) findViewById(R.id.etText);
        String text = getIntent().getStringExtra("stringtext");
        etText.setText(text != null ? text : "");
        etText.selectAll();
        etText.requestFocus();
    }

    /**
     * Width of the widest line and height of all lines in the editor's font.
     */
    Rect getTextBounds(String text) {
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines)
            width = Math.max(width, etText.getPaint().measureText(line));
        return new Rect(0, 0, (int) Math.ceil(width), lines.length * etText.getLineHeight());
    }
}
