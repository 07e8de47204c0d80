/*
 * Edits one line of text described by a CommonEditorParam read from the intent. save trims the
 * text, rejects it when blank or longer than the GBK byte limit, finishes without a request when
 * it equals the old value, and otherwise hands it to a CommonEditorHttpHandler created from a
 * class name. onSaved is public so the handler can call it on success; it returns the new text
 * under INTENT_RET_EXTRA_NAME with RESULT_OK and closes the page.
 */
package com.fentarex.niu.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentarex.niu.R;
import com.fentarex.niu.common.CommonEditorHttpHandler;
import com.fentarex.niu.entity.CommonEditorParam;
import com.fentarex.niu.ui.CommonActivity;
import com.fentarex.niu.util.Logger;
import com.fentarex.niu.util.StringUtils;

import java.nio.charset.Charset;

/**
 * 通用的单行文本编辑页：布局、标题、关键字、旧值、长度上限（GBK字节数）、保存的URL和处理类都由
 * {@link CommonEditorParam} 经Intent传入；保存成功后以RESULT_OK返回，新文本放在"text.new"中
 */
public class CommonEditorActivity extends CommonActivity {
    private static final String TAG = CommonEditorActivity.class.getSimpleName();
    private CommonEditorParam param;
    private EditText editText;

    public CommonEditorActivity() {
        super(TAG, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = CommonEditorParam.fromIntent(getIntent());
        // A layout given in the param replaces the default, but it must still contain the text and
        // save button ids looked up below; only the keyword view may be missing.
        setContentView(param.getLayoutResID() != null ? param.getLayoutResID() : R.layout.common_editor_activity);
        if (param.getTitle() != null) {
            setTitle(param.getTitle());
        }
        TextView keywordView = (TextView) findViewById(R.id.common_editor_tvKeyword);
        if (keywordView != null && param.getKeyword() != null) {
            keywordView.setText(param.getKeyword());
        }
        editText = (EditText) findViewById(R.id.common_editor_etText);
        if (param.getTextOldValue() != null) {
            editText.setText(param.getTextOldValue());
            // Puts the cursor after the old value so typing continues at its end.
            editText.setSelection(editText.getText().length());
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, including the keyboard's done key, triggers save, and
                // returning true consumes the event.
                save();
                return true;
            }
        });
        findViewById(R.id.common_editor_btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String text = editText.getText().toString().trim();
        String keyword = param.getKeyword() == null ? "" : param.getKeyword();
        if (StringUtils.isBlank(text)) {
            showToast(getString(R.string.common_editor_empty_tip, keyword), Toast.LENGTH_SHORT);
            return;
        }
        Integer max = param.getMaxGbkByteSize();
        // Length is counted in GBK bytes: with a limit of 10, five Chinese characters at 2 bytes
        // each pass but six fail, while ten ASCII letters pass.
        if (max != null && text.getBytes(Charset.forName("GBK")).length > max) {
            showToast(getString(R.string.common_editor_too_long_tip, keyword, max), Toast.LENGTH_SHORT);
            return;
        }
        // An unchanged text closes the page without setting a result, so the opener gets
        // RESULT_CANCELED rather than RESULT_OK.
        if (text.equals(param.getTextOldValue())) {
            finish();
            return;
        }
        createHandler().save(this, param, text);
    }

    private CommonEditorHttpHandler createHandler() {
        // Falls back to the base handler when the name is blank or the class cannot be loaded,
        // instantiated or cast; a named class therefore needs a public no-argument constructor.
        String className = param.getHandlerClassName();
        if (!StringUtils.isBlank(className)) {
            try {
                return (CommonEditorHttpHandler) Class.forName(className).newInstance();
            } catch (Exception e) {
                Logger.warn(TAG, "cannot create handler " + className + ": " + e);
            }
        }
        return new CommonEditorHttpHandler();
    }

    /**
     * 保存成功：把新文本交回打开者
     */
    public void onSaved(String newText) {
        Intent data = new Intent();
        data.putExtra(CommonEditorParam.INTENT_RET_EXTRA_NAME, newText);
        setResult(RESULT_OK, data);
        finish();
    }
}
