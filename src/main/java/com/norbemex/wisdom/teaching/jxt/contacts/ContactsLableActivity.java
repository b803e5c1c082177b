/*
 * Presents a contacts menu with three entries and a back button. The teacher and parent entries
 * both open ContactsActivity with the same cmd and action extras and differ only in the user_role
 * parameter, while the group entry opens a class-group ChatActivity session. The activity adds
 * itself to the ActivityUtil registry when created and removes itself on finish and on destroy.
 */
package com.norbemex.wisdom.teaching.jxt.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

public class ContactsLableActivity extends Activity implements View.OnClickListener {

    String sBackPressedTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the registry tracks this screen from the start.
        ActivityUtil.getInstance().addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_lable_activity);

        findViewById(R.id.lyContentGroup).setOnClickListener(this);
        findViewById(R.id.lyContentTeacher).setOnClickListener(this);
        findViewById(R.id.lyContentParent).setOnClickListener(this);
        findViewById(R.id.contact_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_btn_back:
                finish();
                break;

            case R.id.lyContentTeacher:
                // ContactsActivity copies these three extras into its UIShowRequest;
                // "user_role=teacher" selects which contacts are listed.
                Intent ccontactTeacher = new Intent(ContactsLableActivity.this, ContactsActivity.class);
                ccontactTeacher.putExtra("cmd", "ui_show");
                ccontactTeacher.putExtra("action", "chat_addr_book_query");
                ccontactTeacher.putExtra("parameter", "user_role=teacher");
                startActivity(ccontactTeacher);
                break;

            case R.id.lyContentParent:
                Intent ccontactParent = new Intent(ContactsLableActivity.this, ContactsActivity.class);
                ccontactParent.putExtra("cmd", "ui_show");
                ccontactParent.putExtra("action", "chat_addr_book_query");
                ccontactParent.putExtra("parameter", "user_role=parent");
                startActivity(ccontactParent);
                break;

            // Opens the class group chat, using "班级群" as the displayed name.
            case R.id.lyContentGroup:
                Intent chat = new Intent(this, ChatActivity.class);
                chat.putExtra("session_type", "class_group");
                chat.putExtra("user_name", "班级群");
                startActivity(chat);
                break;
        }

    }

    @Override
    public void finish() {
        ActivityUtil.getInstance().delActivity(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removal also runs here, which covers a destroy that did not go through finish.
        ActivityUtil.getInstance().delActivity(this);
        super.onDestroy();
    }
}
