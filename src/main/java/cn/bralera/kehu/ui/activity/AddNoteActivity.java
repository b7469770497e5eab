/*
 * Screen for editing a free-text note. It shows the text passed in the note extra. Confirm returns
 * the trimmed text under the same extra with result code 200; back finishes without setting a
 * result.
 */
package cn.bralera.kehu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralera.kehu.R;

public class AddNoteActivity extends BaseActivity {

    ImageView mIVBack;
    TextView mTVTitle;
    TextView mTVEvent;
    EditText mETNote;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addnote);
        mIVBack = (ImageView) getViewById(R.id.back);
        mTVTitle = (TextView) getViewById(R.id.title);
        mTVTitle.setText("备注");
        mTVEvent = (TextView) getViewById(R.id.event);
        mTVEvent.setText("确定");
        mTVEvent.setVisibility(View.VISIBLE);
        mETNote = (EditText) getViewById(R.id.addnote_et_note);
        // A missing extra yields null, which a TextView shows as an empty field.
        mETNote.setText(getIntent().getStringExtra("note"));
    }

    @Override
    protected void setListener() {
        mIVBack.setOnClickListener(this);
        mTVEvent.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.event:
                // 200 is used as the result code rather than RESULT_OK. Trimming strips outer
                // spaces, so a note of only spaces comes back as an empty string.
                setResult(200, new Intent().putExtra("note", mETNote.getText().toString().trim()));
                finish();
                break;
            default:
                break;
        }
    }
}
