/*
 * Turns a list of chat messages into rows for a list view. The adapter holds the very list passed
 * to its constructor, so appends made through add or by the caller appear once
 * notifyDataSetChanged is called. Each getView call builds a new row containing a rounded bubble,
 * which holds the message text and its time. convertView is never reused, so scrolling creates new
 * views every time.
 */
package com.hx.app.models.Chats;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hx.app.ui.CustomTextView;
import com.hx.app.utils.CommonFunction;

import java.util.ArrayList;

/**
 * Chat rows as bubbles: the user's own messages on the right in orange, the coach's on the left
 * in grey, each with its time under the text. Rows are built fresh on every getView.
 */
public class ChatAdapter extends BaseAdapter {
    Context context;
    /**
     * Read directly by getCount, getItem and getView, so it must not be null.
     */
    public ArrayList<ChatMessage> chatMessageList;

    public ChatAdapter(Context context, ArrayList<ChatMessage> list) {
        this.context = context;
        chatMessageList = list;
    }

    /**
     * Only appends. The caller must then call notifyDataSetChanged, as MyXMPP's message listener
     * does on the main thread.
     */
    public void add(ChatMessage chatMessage) {
        chatMessageList.add(chatMessage);
    }

    @Override
    public int getCount() {
        return chatMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is stable only while messages are added at the end;
        // loading older pages at the top shifts every id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = chatMessageList.get(position);

        LinearLayout row = new LinearLayout(context);
        // AbsListView.LayoutParams because the row's parent is the list itself; the row fills the
        // width so its gravity can push the bubble to either edge.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Own messages sit at the right edge, received ones at the left.
        row.setGravity(message.isMine ? Gravity.RIGHT : Gravity.LEFT);
        row.setPadding(CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 4), CommonFunction.dpToPixels(context, 8), CommonFunction.dpToPixels(context, 4));

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(CommonFunction.dpToPixels(context, 10));
        gd.setColor(Color.parseColor(message.isMine ? "#FE9D26" : "#FFEDEDED"));

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin on the far side keeps a long message from spanning the whole row.
        if (message.isMine) {
            blp.setMargins(CommonFunction.dpToPixels(context, 50), 0, 0, 0);
        } else {
            blp.setMargins(0, 0, CommonFunction.dpToPixels(context, 50), 0);
        }
        bubble.setLayoutParams(blp);
        bubble.setBackground(gd);
        bubble.setPadding(CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 6), CommonFunction.dpToPixels(context, 10), CommonFunction.dpToPixels(context, 6));
        row.addView(bubble);

        CustomTextView body = new CustomTextView(context, message.body, Typeface.NORMAL, 15, Color.parseColor(message.isMine ? "#FFFFFF" : "#424242"), Gravity.START);
        bubble.addView(body);

        // The time text is the HH:mm string set when the ChatMessage was built, or the stored
        // value for messages loaded from DatabaseHelper.
        CustomTextView time = new CustomTextView(context, message.timestamp, Typeface.NORMAL, 11, Color.parseColor(message.isMine ? "#99FFFFFF" : "#94868F"), Gravity.END);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Layout gravity moves the time view itself to the bubble's end edge; the text gravity
        // given above only aligns text inside that view.
        tlp.gravity = Gravity.END;
        tlp.setMargins(0, CommonFunction.dpToPixels(context, 2), 0, 0);
        time.setLayoutParams(tlp);
        bubble.addView(time);

        return row;
    }
}
