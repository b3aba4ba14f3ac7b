package br.com.raldazo.taxifonedriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Applies a mask such as "###.###.###-##" ('#' = a digit) to the EditText as the user types:
 * added as its TextWatcher, or called from the owner's TextWatcher.onTextChanged.
 */
public class MaskEditTextChangedListener implements TextWatcher {

    private String mask;
    private EditText editText;
    private boolean isUpdating;

    public MaskEditTextChangedListener(String mask, EditText editText) {
        this.mask = mask;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText below calls back into this method; that call is ignored.
        if (isUpdating) {
            isUpdating = false;
            return;
        }

        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder masked = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= digits.length()) {
                break;
            }
            if (m == '#') {
                masked.append(digits.charAt(i));
                i++;
            } else {
                masked.append(m);
            }
        }

        if (masked.toString().equals(s.toString())) {
            return;
        }

        isUpdating = true;
        editText.setText(masked.toString());
        editText.setSelection(masked.length());
    }
}
