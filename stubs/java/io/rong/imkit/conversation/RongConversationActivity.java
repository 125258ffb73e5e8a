/*
 * Stand-in for the RongCloud IM kit's conversation screen: a plain Activity built in code that shows the
 * conversation's title (extra "title") and target id. It cannot send or show messages (no IM server).
 */
package io.rong.imkit.conversation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RongConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);

        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(getIntent().getStringExtra("title"));
        layout.addView(title);

        TextView target = new TextView(this);
        target.setText(getIntent().getStringExtra("targetId"));
        layout.addView(target);

        setContentView(layout);
    }
}
