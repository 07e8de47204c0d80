/*
 * Timer task that asks the input method to show the soft keyboard for editText when it runs.
 */
package com.fentarex.niu.ui;

import android.app.Service;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

class KeyboardShowTask extends TimerTask {
    /**
     * Must be set before scheduling, or run throws NullPointerException.
     */
    EditText editText;
    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                        Service.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


}
