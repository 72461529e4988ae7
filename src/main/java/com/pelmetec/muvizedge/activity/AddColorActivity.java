/*
 * Lets the user type one hex code per palette colour and save the result. Focusing a field selects
 * its index, parses its text into palette and posts an AddColorUpdateRunnable. savePalette parses
 * every field once more before storing, so a code that was typed but never left still counts. The
 * swatch and PaletteView both read palette, so updateColorPicker must run after any change to it.
 */
package com.pelmetec.muvizedge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.billing.ColorDatabase;
import app.listeners.AddColorEditorActionListener;
import app.listeners.AddColorUpdateRunnable;
import app.listeners.BaseActivity;
import app.model.anim.ColorPalette;

import com.ranjeets.edgeanime.R;
import com.pelmetec.muvizedge.view.PaletteView;

/**
 * Palette editor: one colour-code field per colour; the focused field is the colour being edited.
 * Saving stores the palette as a user palette and hands it back to the colour screen.
 */
public class AddColorActivity extends BaseActivity {
    public EditText[] codeFields;
    /**
     * onCreate writes this default palette's colours into the fields, so they are what the user
     * starts from.
     */
    public ColorPalette palette = new ColorPalette();
    public int selectedIndex;

    /**
     * Selects the colour of the focused field and takes its code when it is a valid colour.
     */
    public final View.OnFocusChangeListener colorCodeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) return;
            for (int i = 0; i < codeFields.length; i++) {
                // The focused field is found by identity; if none matches, selectedIndex keeps its
                // old value.
                if (codeFields[i] == v) selectedIndex = i;
            }
            readColorCode(selectedIndex);
            // Posting defers the update to the view's message queue instead of running it inside
            // the focus callback.
            v.post(new AddColorUpdateRunnable(AddColorActivity.this));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_color);
        codeFields = new EditText[]{findViewById(R.id.color_code_1), findViewById(R.id.color_code_2),
                findViewById(R.id.color_code_3)};
        for (int i = 0; i < codeFields.length; i++) {
            // Masking drops alpha so each field shows six hex digits; for example 0xFFFF8800
            // becomes #FF8800.
            codeFields[i].setText(String.format("#%06X", palette.palette[i] & 0xFFFFFF));
            codeFields[i].setOnFocusChangeListener(colorCodeFocusListener);
            codeFields[i].setOnEditorActionListener(new AddColorEditorActionListener(this));
        }
        updateColorPicker();
    }

    /**
     * Shows the colour being edited and the palette as it stands.
     */
    public void updateColorPicker() {
        findViewById(R.id.color_picker).setBackgroundColor(palette.palette[selectedIndex]);
        ((PaletteView) findViewById(R.id.palette)).setColors(palette.palette);
    }

    /**
     * A code that is not a colour leaves that colour as it was.
     */
    public final void readColorCode(int index) {
        String code = codeFields[index].getText().toString().trim();
        try {
            // A missing '#' is added, so "ff8800" and "#ff8800" give the same colour; anything
            // Color.parseColor rejects throws IllegalArgumentException and is ignored.
            palette.palette[index] = Color.parseColor(code.startsWith("#") ? code : "#" + code);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public void savePalette(View view) {
        for (int i = 0; i < codeFields.length; i++) {
            readColorCode(i);
        }
        ColorPalette saved = new ColorDatabase(appContext).addPalette(palette, true);
        // Without a stored palette no result is set, so the colour screen gets RESULT_CANCELED and
        // adds nothing.
        if (saved != null) {
            setResult(RESULT_OK, new Intent().putExtra("colorPalette", saved));
        }
        finish();
    }
}
