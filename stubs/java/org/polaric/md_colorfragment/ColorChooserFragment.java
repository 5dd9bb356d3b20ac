/*
 * Shows a fixed row of six swatches, with the preselected one opaque and the rest dimmed.
 */
package org.polaric.md_colorfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Stand-in for the md_colorfragment colour chooser, which no registry serves: a dialog of colour swatches.
 * A tap on a swatch reports the colour to the host activity (ColorFragmentCallback.onColorSelection); the
 * button closes the dialog and reports onFragmentDone with the fragment's tag.
 */
public class ColorChooserFragment extends DialogFragment {
    public static final int[] COLORS = {0xff1e88e5, 0xff43a047, 0xffe53935, 0xfffb8c00, 0xff8e24aa, 0xff546e7a};
    public int selected;

    public interface ColorFragmentCallback {
        void onColorSelection(int color);

        void onFragmentDone(String tag);
    }

    public ColorChooserFragment preselect(int color) {
        selected = color;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(requireContext());
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(color);
            swatch.setAlpha(color == selected ? 1f : 0.6f);
            swatch.setOnClickListener(v -> {
                selected = color;
                ((ColorFragmentCallback) requireActivity()).onColorSelection(color);
            });
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        return new AlertDialog.Builder(requireContext()).setView(row)
                .setPositiveButton(android.R.string.ok, (d, w) -> ((ColorFragmentCallback) requireActivity()).onFragmentDone(getTag()))
                .create();
    }
}
