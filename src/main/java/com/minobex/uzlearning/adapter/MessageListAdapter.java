/*
 * Fills the message list of MessageActivity with one row per Message, showing its title and
 * content. Rows reuse inflated views through a MessageHolder in the view tag. A click on a row
 * opens MessageDetailActivity with the whole Message placed in the intent under the "message" key.
 */
package com.minobex.uzlearning.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minobex.uzlearning.R;
import com.minobex.uzlearning.activity.MessageActivity;
import com.minobex.uzlearning.activity.MessageDetailActivity;
import com.minobex.uzlearning.bean.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<Message> messages;
    private MessageActivity activity;

    public MessageListAdapter(MessageActivity activity, List<Message> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder messageHolder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false lets the row keep the layout
            // params from its XML without adding it to the list.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_message, parent, false);
            messageHolder = new MessageHolder();
            messageHolder.titleView = convertView.findViewById(R.id.tv_title);
            messageHolder.contentView = convertView.findViewById(R.id.tv_content);
            messageHolder.layout = convertView.findViewById(R.id.rl_message);
            convertView.setTag(messageHolder);
        } else {
            messageHolder = (MessageHolder) convertView.getTag();
        }
        // Declared final so the click listener below can capture the message for this position.
        final Message message = messages.get(position);
        messageHolder.titleView.setText(message.getMsg_title());
        messageHolder.contentView.setText(message.getMsg_content());
        // The listener is replaced on each bind, so a recycled row always opens the message it
        // currently shows.
        messageHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MessageDetailActivity.class);
                // Passing the whole object requires Message to be a type that Intent extras
                // accept, such as Serializable or Parcelable.
                intent.putExtra("message", message);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    public class MessageHolder {
        public TextView titleView;
        public TextView contentView;
        public RelativeLayout layout;
    }
}
