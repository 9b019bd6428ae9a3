/*
 * Stand-in for the QR scanner's CaptureActivity: the library is not served and its camera is a
 * device. Instead of decoding a camera picture, the text of the code is typed into a field; the
 * confirm button returns it as the scanner does, in the "codedContent" extra with RESULT_OK.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity implements View.OnClickListener {
    public EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(this);
        codeInput.setHint("二维码内容");
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(this);
        layout.addView(codeInput);
        layout.addView(confirm);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        result.putExtra("codedContent", codeInput.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
