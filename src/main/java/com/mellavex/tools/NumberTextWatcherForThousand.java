/*
 * Formats an EditText's numeric input with comma thousands separators as the user types.
 * afterTextChanged detaches the watcher, rewrites the text, moves the cursor to the end and
 * reattaches the watcher, so its own setText calls do not re-enter it. trimCommaOfString removes
 * the commas again to give a parseable number.
 */
package com.mellavex.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class NumberTextWatcherForThousand implements TextWatcher {

    /**
     * Read and rewritten on every change instead of the Editable passed in, so it should be the
     * field this watcher is attached to.
     */
    EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        try {
            editText.removeTextChangedListener(this);

            String value = editText.getText().toString();

            if (value != null && !value.equals("")) {

                if (value.startsWith(".")) {
                    // A leading dot becomes 0.
                    editText.setText("0.");
                }
                // A leading zero not followed by a dot clears the field, so integers cannot start
                // with 0.
                if (value.startsWith("0") && !value.startsWith("0.")) {
                    editText.setText("");
                }

                String str = editText.getText().toString().replaceAll(",", "");
                if (!value.equals(""))
                    editText.setText(getDecimalFormattedString(str));
                editText.setSelection(editText.getText().toString().length());
            }
            editText.addTextChangedListener(this);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Reattaches after any exception so formatting keeps working on later edits.
            editText.addTextChangedListener(this);
        }

    }

    /**
     * Adds commas every three digits to the integer part and keeps the fraction, e.g. 1234.5
     * becomes 1,234.5. A trailing dot such as 12. gives only one token, so the dot is kept and the
     * result is 12.
     */
    public static String getDecimalFormattedString(String value) {
        StringTokenizer lst = new StringTokenizer(value, ".");
        String str1 = value;
        String str2 = "";
        if (lst.countTokens() > 1) {
            str1 = lst.nextToken();
            str2 = lst.nextToken();
        }
        String str3 = "";
        int i = 0;
        int j = -1 + str1.length();
        if (str1.charAt(-1 + str1.length()) == '.') {
            j--;
            str3 = ".";
        }
        for (int k = j; ; k--) {
            if (k < 0) {
                if (str2.length() > 0) {
                    str3 = str3 + "." + str2;
                }
                return str3;
            }
            if (i == 3) {
                str3 = "," + str3;
                i = 0;
            }
            str3 = str1.charAt(k) + str3;
            i++;
        }
    }

    /**
     * Removes every comma, e.g. 1,234.5 becomes 1234.5.
     */
    public static String trimCommaOfString(String s) {
        String result;
        if (s.contains(","))
            result = s.replace(",", "");
        else
            result = s;

        return result;
    }

}
