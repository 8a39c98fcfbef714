/*
 * Shows a one-to-one chat: the sender's mobile number comes from preferences and the receiver from
 * ApplicationController, the list is filled from the local database ten rows at a time, and typed
 * text goes out through the service's xmpp object. onCreate builds the action bar header and the
 * first page. onResume always runs after it, reloads that first page and installs a fresh scroll
 * listener, so both places must keep offset, limit, chatlist and the adapter's list in step.
 * Scrolling to the top prepends older pages to chatlist. While the screen is resumed it registers
 * itself on the service through active and chatLayout, and onPause clears both.
 */
package com.hx.app.activity.Chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hx.app.R;
import com.hx.app.application.ApplicationController;
import com.hx.app.models.Chats.ChatAdapter;
import com.hx.app.models.Chats.ChatMessage;
import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;
import com.hx.app.utils.DatabaseHelper;
import com.hx.app.utils.InfiniteScrollViewListner;
import com.hx.app.utils.PreferenceUtils;
import com.joooonho.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;

/**
 * Chat screen between the logged-in user (from preferences) and the receiver set on
 * ApplicationController. Messages are read from the local database in pages of limit rows,
 * newest page first.
 */
public class ChatLayout extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ChatLayout";
    /**
     * Public static, so code outside this activity can reach the current list, adapter and header
     * views. Each onCreate replaces all four and onResume replaces chatlist, so a reference taken
     * earlier keeps pointing at the previous object.
     */
    public static ChatAdapter chatAdapter;
    public static ArrayList<ChatMessage> chatlist;
    public static SelectableRoundedImageView profilePic;
    public static CustomTextView title;

    private String user, receiver;
    ListView msgListView;
    private EditText msg_edittext;
    private Random random;
    Context context;
    /**
     * offset is the row count at which the last page was requested, which is also that page's
     * starting row; limit is the page size, 10 in both places it is set.
     */
    int offset, limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_layout);

        user = PreferenceUtils.getMobile(this);
        receiver = ApplicationController.getInstance().getChatReceiver();

        context = this;

        LinearLayout customMenu = new LinearLayout(context);
        customMenu.setOrientation(LinearLayout.HORIZONTAL);

        profilePic = new SelectableRoundedImageView(context);
        profilePic.setLayoutParams(new LinearLayout.LayoutParams(CommonFunction.dpToPixels(context, 50), CommonFunction.dpToPixels(context, 50)));
        profilePic.setCornerRadiiDP(CommonFunction.dpToPixels(context, 12.5f), CommonFunction.dpToPixels(context, 12.5f), CommonFunction.dpToPixels(context, 12.5f), CommonFunction.dpToPixels(context, 12.5f));
        profilePic.setPadding(CommonFunction.dpToPixels(context, 0), CommonFunction.dpToPixels(context, 4), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 4));
        profilePic.setTag(0);
        customMenu.addView(profilePic);

        title = new CustomTextView(context, "Loading...", Typeface.NORMAL, 17, Color.parseColor("#FFFFFF"));
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 15), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 8));
        customMenu.addView(title);

        // When already logged in, the header is filled from the vCard returned by getStatus;
        // otherwise a connection is started and the header keeps its Loading... text for now.
        if (ApplicationController.getInstance().mService.xmpp.loggedin) {
            // Posting to the main looper defers the vCard read until after onCreate returns; the
            // runnable still runs on the UI thread, so it may touch the views directly.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    VCard vCard = ApplicationController.getInstance().mService.xmpp.getStatus();
                    try {
                        profilePic.setImageBitmap(CommonFunction.makeBitemap(vCard.getAvatar()));
                        // The title is the part of the vCard's from address before the first '@',
                        // passed through capitalize; for "user42@host" that part is "user42".
                        title.setText(CommonFunction.capitalize(vCard.getFrom().split("@")[0]));
                    }
                    catch (Exception ex) {
                        // Any exception here, including a null vCard, triggers a service reconnect
                        // instead of crashing; the header stays as it was built.
                        ApplicationController.getInstance().mService.reconnect();
                    }
                }
            });

        }
        else {
            ApplicationController.getInstance().mService.xmpp.connect("onCreate");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(customMenu);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        final DatabaseHelper dbh = DatabaseHelper.getInstance(this);

        random = new Random();
        msg_edittext = (EditText) findViewById(R.id.messageEditText);
        msgListView = (ListView) findViewById(R.id.msgListView);
        ImageButton sendButton = (ImageButton) findViewById(R.id.sendMessageButton);
        // add a click listener to the button
        sendButton.setOnClickListener(this);
        //scroll the ListView to the last added element
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Stacking from the bottom anchors the rows to the bottom edge when the list is shorter
        // than the screen, so the newest rows sit next to the input.
        msgListView.setStackFromBottom(true);

        // load the latest page of saved chats
        offset = 0;
        limit = 10;

        // onLoadMore prepends to chatlist and then only calls notifyDataSetChanged, so paging
        // relies on the adapter displaying this same list object.
        chatlist = dbh.getAllChats(offset, limit);
        chatAdapter = new ChatAdapter(this, chatlist);
        msgListView.setAdapter(chatAdapter);

        msgListView.setOnScrollListener(new InfiniteScrollViewListner() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) throws JSONException {
                Log.i(TAG, "loading : " + offset);
                int old_offset = offset;
                // The next page starts after every row shown, those sent and received here too.
                offset = chatlist.size();
                // Older rows go in at index 0 so they appear above the rows already shown; an
                // empty page adds nothing but offset has still moved to the current size.
                chatlist.addAll(0, dbh.getAllChats(offset, limit));
                chatAdapter.notifyDataSetChanged();
                // The first load, with old_offset 0, leaves the scroll position alone. Later loads
                // move the selection: with limit 10, old_offset 10 and totalItemsCount 15, 20 > 15
                // selects position 5; with totalItemsCount 20 or more it selects position 10, the
                // first row below a full prepended page.
                if (old_offset != 0) {
                    if ((limit + old_offset) > totalItemsCount) {
                        Log.i(TAG, "scrolled to : " + old_offset);
                        msgListView.setSelection(limit + old_offset - totalItemsCount);
                    }
                    else {
                        Log.i(TAG, "scrolled to : " + old_offset);
                        msgListView.setSelection(limit);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void sendTextMessage(View v) {
        String message = msg_edittext.getEditableText().toString();
        // Only the exact empty string is skipped, so whitespace-only text is still sent. The
        // message is added to the adapter before sendMessage, so it shows locally whatever the
        // send does.
        if (!message.equalsIgnoreCase("")) {
            // The fourth argument is a random number from 0 to 999 turned into a string, so
            // separate messages can get the same value.
            ChatMessage chatMessage = new ChatMessage(user, receiver, message, "" + random.nextInt(1000), true);
            chatMessage.setMsgID();
            chatMessage.body = message;

            // The timestamp keeps only hours and minutes in the device's default time zone, for
            // example 14:05.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            Date date = new Date();
            chatMessage.timestamp = timeFormat.format(date);

            msg_edittext.setText("");
            chatAdapter.add(chatMessage);
            chatAdapter.notifyDataSetChanged();

            ApplicationController.getInstance().mService.xmpp.sendMessage(chatMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is handled; any other id falls through to the empty default.
        switch (v.getId()) {
            case R.id.sendMessageButton:
                sendTextMessage(v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Clearing chatLayout drops the xmpp object's reference to this activity while it is not
        // in front; onResume sets it again.
        ApplicationController.getInstance().mService.active = false;
        ApplicationController.getInstance().mService.xmpp.chatLayout = null;
        // Mixpanel's track closes the timer that timeEvent started in onResume, so "chat started"
        // carries how long the screen was in front.
        ApplicationController.getInstance().getMixpanelInstance().track("chat started");
        super.onPause();
    }

    @Override
    public void onResume() {
        // mService can be null here, in which case the screen is not registered, but the list
        // below is still reloaded.
        if(ApplicationController.getInstance().mService != null) {
            ApplicationController.getInstance().mService.active = true;
            ApplicationController.getInstance().mService.xmpp.chatLayout = this;
        }
        ApplicationController.getInstance().getMixpanelInstance().timeEvent("chat started");
        // Resetting offset and replacing chatlist drops any older pages loaded before the pause;
        // the list restarts at the newest ten rows.
        offset = 0;
        limit = 10;
        final DatabaseHelper dbh = DatabaseHelper.getInstance(context);
        chatlist = dbh.getAllChats(offset, limit);
        // The adapter is pointed at the new list because onLoadMore prepends to chatlist and the
        // adapter has to show that same object.
        chatAdapter.chatMessageList = chatlist;
        chatAdapter.notifyDataSetChanged();

        Log.e(TAG, "resume");

        // A new listener replaces the one from onCreate, bound to this call's DatabaseHelper, with
        // the same paging and scroll rules.
        msgListView.setOnScrollListener(new InfiniteScrollViewListner() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) throws JSONException {
                Log.i(TAG, "loading : " + offset);
                int old_offset = offset;
                offset = chatlist.size();
                chatlist.addAll(0, dbh.getAllChats(offset, limit));
                chatAdapter.notifyDataSetChanged();
                if (old_offset != 0) {
                    if ((limit + old_offset) > totalItemsCount) {
                        Log.i(TAG, "scrolled to : " + old_offset);
                        msgListView.setSelection(limit + old_offset - totalItemsCount);
                    }
                    else {
                        Log.i(TAG, "scrolled to : " + old_offset);
                        msgListView.setSelection(limit);
                    }
                }
            }
        });

        super.onResume();
    }
}
