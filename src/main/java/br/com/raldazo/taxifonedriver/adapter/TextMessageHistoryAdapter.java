package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * One row per text message of the cursor list; positions are the cursor's, so the screen reads
 * the tapped message from the same list.
 */
public class TextMessageHistoryAdapter extends BaseAdapter {

    private FlowCursorList<TextMessageEntity> list;
    private Context context;

    public TextMessageHistoryAdapter(FlowCursorList<TextMessageEntity> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return (int) list.getCount();
    }

    @Override
    public Object getItem(int position) {
        return list.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.text_message_history_item, parent, false);
        }

        TextMessageEntity textMessage = list.getItem(position);
        ((TextView) view.findViewById(R.id.createdAtTextView)).setText(DateBuilder.format(textMessage.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        ((TextView) view.findViewById(R.id.textTextView)).setText(textMessage.getText());

        TextView responseTextView = view.findViewById(R.id.responseTextView);
        if (textMessage.getResponse() != null) {
            responseTextView.setText("Resposta: " + textMessage.getResponseLocalized(context));
            responseTextView.setVisibility(View.VISIBLE);
        } else {
            responseTextView.setVisibility(View.GONE);
        }

        return view;
    }
}
