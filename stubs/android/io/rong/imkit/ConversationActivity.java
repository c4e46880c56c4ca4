package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.customer.R;

/**
 * Stand-in for the RongCloud IM kit's conversation screen. It opens for the Uri that
 * RongIM.startPrivateChat sends, rong://<package>/conversation/private?targetId=...&title=...,
 * and shows the title and whom the user talks to (the target id) under the app's title bar; it
 * sends and receives no messages. Back closes it.
 */
public class ConversationActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        Uri uri = getIntent().getData();
        ((TextView) findViewById(R.id.title_tv)).setText(uri.getQueryParameter("title"));
        ((TextView) findViewById(R.id.conversation_target_tv)).setText(
                getString(R.string.conversation_target, uri.getQueryParameter("targetId")));
        findViewById(R.id.common_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
