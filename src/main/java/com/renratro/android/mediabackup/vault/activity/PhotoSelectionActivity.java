package com.renratro.android.mediabackup.vault.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.renratro.android.mediabackup.vault.model.FreePhotoPrint;

/** Where a free photo print begins: shows the offer it was started for; without one it closes. */
public class PhotoSelectionActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FreePhotoPrint print = (FreePhotoPrint) getIntent().getSerializableExtra("com.renratro.android.mediabackup.vault.activity.extra.FreePhotoPrint");
        if(print == null)
        {
            finish();
            return;
        }
        TextView title = new TextView(this);
        title.setText(print.fullScreenTitle);
        setContentView(title);
    }
}
