/*
 * Builds one row of the track list for a PatternTrack. The row is an inflated panel sized and
 * shaded by track type and name, with a label that plays the track's sound, a checkbox mirrored
 * into checked, and an ON/OFF button mirrored into on. The constructor must assign track before
 * calling buildView, because building reads the track's type and name. turnOn and turnOff let
 * other code set the same button state, and turnOff also silences melody and harmony tracks.
 */
package com.minevan.multitrackengineerlite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InstrumentRow extends LinearLayout {
    PatternTrack track;
    Button toggleButton;
    CheckBox checkBox;
    TextView label;
    Context context;
    int trackIndex;
    /**
     * turnOn, turnOff and the button's click listener keep this in step with the button text.
     */
    boolean on = true;
    /**
     * Mirrors the checkbox; its change listener updates it.
     */
    boolean checked = false;

    public InstrumentRow(Context context, int thisIndex, PatternTrack thisTrack) {
        super(context);
        trackIndex = thisIndex;
        track = thisTrack;
        // buildView uses the context parameter. The field is assigned only afterwards, so
        // buildView must not read this.context.
        buildView(context);
        this.context = context;
    }

    void turnOn() {

        on = true;
        toggleButton.setText("ON");
        toggleButton.setBackgroundColor(Color.parseColor("#FF00EE00"));
    }
    /**
     * For melody and harmony tracks, this also stops every sound in currentSounds and empties the
     * list. Other track types keep playing.
     */
    void turnOff() {

            on = false;
            toggleButton.setText("OFF");
            toggleButton.setBackgroundColor(Color.parseColor("#FF00AA00"));
            try {
                if (track.trackType.equals("melody") || track.trackType.equals("harmony")) {

                    try {

                        // Each stop has its own catch, so one failing id does not stop the rest
                        // from being stopped. The list is cleared only after the loop.
                        for (int id : track.currentSounds) {
                            try {
                                track.soundPool.stop(id);
                            } catch (Exception ex) {

                            }
                        }
                        track.currentSounds.clear();
                    } catch (Exception ex) {

                    }
                }
            } catch (Exception ex) {
            }
    }

    /**
     * The tests run in order, so a drum track gets the lightest grey even if it is named PIANO,
     * VOCAL or BASS. Names are compared exactly and case-sensitively, and any other track is
     * white.
     */
    String getBackgroundColor() {
        if (track.trackType.equals("drums") || track.name.equals("GUITAR")) {
            return "#FFEEEEEE";
        }
        else if (track.name.equals("PIANO")) {
            return "#FFDDDDDD";
        }
        else if (track.name.equals("VOCAL")) {
            return "#FFBBBBBB";
        }
        else if (track.name.equals("BASS")) {
            return "#FFCCCCCC";
        }
        else {
            return "#FFFFFFFF";
        }
    }

    void buildView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.instrument_row, this);

        Resources r = this.getResources();
        // Row height in dp by type is drums 50, harmony 66, system 51 and anything else 60,
        // converted to pixels for the screen density. For example, 60 dp at density 2.0 is 120 px.
        int hgtPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                track.trackType.equals("drums") ? 50 : (
                        track.trackType.equals("harmony") ? 66 : (
                                track.trackType.equals("system") ? 51 : (
                                        60))),
                r.getDisplayMetrics()
        );

        LinearLayout instrumentPanel = (LinearLayout) findViewById(R.id.instrumentPanel);
        // Only the height is fixed; the width wraps the content.
        instrumentPanel.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, hgtPx));
        instrumentPanel.setBackgroundColor(Color.parseColor(getBackgroundColor()));

        label = (TextView) findViewById(R.id.trackName);
        label.setText(String.valueOf(track.name));

        // The listener calls playSound without checking on, so a row switched off can still be
        // previewed.
        label.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        track.playSound();
                    }
                }
        );

        checkBox = (CheckBox) findViewById(R.id.trackSelect);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = checkBox.isChecked();
            }
        });

        toggleButton = (Button) findViewById(R.id.onoff);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label decides the direction, so the button and on stay in step with
                // turnOn and turnOff, which use the same texts and colors. Unlike turnOff, a click
                // does not stop sounds that are playing.
                if (toggleButton.getText().equals("OFF")) {
                    on = true;
                    toggleButton.setText("ON");
                    toggleButton.setBackgroundColor(Color.parseColor("#FF00EE00"));
                } else {
                    on = false;
                    toggleButton.setText("OFF");
                    toggleButton.setBackgroundColor(Color.parseColor("#FF00AA00"));
                }
            }
        });

        // INVISIBLE keeps the button's space, so system rows stay aligned with the others.
        if (track.trackType.equals("system")) {
            toggleButton.setVisibility(INVISIBLE);
        }
    }
}
