/*
 * Fills each row of the text message history from one TextMessageEntity in a DBFlow cursor list.
 * Each row shows the date and the text, plus the localized response when one exists.
 */
package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

/**
 * One row per text message of the cursor list.
 */
public class TextMessageHistoryAdapter extends FlowCursorListAdapter<TextMessageEntity> {

    public TextMessageHistoryAdapter(FlowCursorList<TextMessageEntity> list, Context context) {
        super(list, R.layout.text_message_history_item, context);
    }

    /**
     * The creation date reads dd/MM/yyyy HH:mm.
     */
    @Override
    protected void bindView(View view, TextMessageEntity textMessage) {
        ((TextView) view.findViewById(R.id.createdAtTextView)).setText(DateBuilder.format(textMessage.getCreatedAt(), "dd/MM/yyyy HH:mm"));
        ((TextView) view.findViewById(R.id.textTextView)).setText(textMessage.getText());

        TextView responseTextView = view.findViewById(R.id.responseTextView);
        // Rows are recycled, so the response view must be hidden explicitly when there is no
        // response. Otherwise a reused row would keep showing the previous message's answer.
        if (textMessage.getResponse() != null) {
            // The row shows the localized form of the response rather than the raw value, after
            // the "Resposta: " prefix.
            responseTextView.setText("Resposta: " + textMessage.getResponseLocalized(view.getContext()));
            responseTextView.setVisibility(View.VISIBLE);
        } else {
            responseTextView.setVisibility(View.GONE);
        }
    }
}
