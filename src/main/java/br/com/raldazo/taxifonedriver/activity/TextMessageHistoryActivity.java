/*
 * Lists stored text messages from the last 30 days, optionally narrowed by a filter value, and
 * shows one message in a dialog when it is tapped. showMessages replaces the cursor-backed list in
 * textMessageList along with the adapter bound to it. The click handler reads from that same list
 * by position, so the list and the adapter must stay in step. onCreate also loads the distinct
 * filter values into filters; these decide whether the filter menu appears and supply the choices
 * in the filter dialog.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.TextMessageHistoryAdapter;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.util.DateBuilder;

import com.raizlabs.android.dbflow.list.FlowCursorList;

import java.util.ArrayList;

public class TextMessageHistoryActivity extends MessageAwareActivity {
    private static final String TAG = TextMessageHistoryActivity.class.getSimpleName();

    private Menu menu;
    private TextView noItemTextView;
    private ListView messageListView;
    /**
     * Cursor-backed list that the adapter and the click handler share. It is closed when
     * showMessages replaces it and in onDestroy.
     */
    private FlowCursorList<TextMessageEntity> textMessageList;
    private ArrayList<String> filters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_message_history_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noItemTextView = findViewById(R.id.noItemTextView);
        messageListView = findViewById(R.id.messageListView);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the same list the adapter was built from, so the tapped row
                // and the entity match.
                TextMessageEntity textMessage = textMessageList.getItem(position);

                StringBuilder message = new StringBuilder();

                message.append("Data/Hora:").append("\n")
                        .append(DateBuilder.format(textMessage.getCreatedAt(), "dd/MM/yyyy HH:mm"))
                        .append("\n\n").append("Mensagem:").append("\n")
                        .append(textMessage.getText());

                // The response section is added only when a response is stored, and it uses the
                // localized text.
                if (textMessage.getResponse() != null) {
                    message.append("\n\n").append("Resposta:").append("\n")
                            .append(textMessage.getResponseLocalized(TextMessageHistoryActivity.this));
                }

                new AlertDialog.Builder(TextMessageHistoryActivity.this)
                        .setTitle("Mensagem")
                        .setMessage(message.toString())
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });

        // The first list is built with a null filter, before the filter values are read. Those
        // values are only needed for the menu and the dialog.
        showMessages(null);

        filters = new ArrayList<>();

        // Column 0 of each row holds one distinct filter value. The finally block closes the
        // cursor even if reading a row throws.
        Cursor c = TextMessageEntity.listDistinctFilter();

        try {
            while (c.moveToNext()) {
                filters.add(c.getString(0));
            }
        } finally {
            c.close();
        }
    }

    private void showMessages(String filter) {
        // Messages created on or after this bound are listed: DateBuilder's firstMoment moved back
        // 30 days.
        DateBuilder dateBuilder = new DateBuilder().firstMoment().plusDays(-30);

        // The list shown before a new filter is chosen is closed as it is replaced.
        if (textMessageList != null) {
            textMessageList.close();
        }
        textMessageList = TextMessageEntity.findAllByCreatedAtGreaterThanOrEqAndFilter(dateBuilder.build(), filter);

        // With no results, the no-item text shows and the list is emptied.
        if (!textMessageList.isEmpty()) {
            noItemTextView.setVisibility(View.GONE);

            messageListView.setAdapter(new TextMessageHistoryAdapter(textMessageList, this));
        } else {
            noItemTextView.setVisibility(View.VISIBLE);
            messageListView.setAdapter(null);
        }
    }

    private void showFilterDialog() {
        // With no filter values the dialog is never shown.
        if (filters == null || filters.isEmpty()) {
            return;
        }

        String[] items = filters.toArray(new String[0]);

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Filtros")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into items, and items was copied from filters in the
                        // same order, so it maps back to the chosen value.
                        String selectedFilter = filters.get(which);
                        showMessages(selectedFilter);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes whichever list showMessages opened last.
        textMessageList.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu appears only with two or more distinct values, since one value leaves nothing
        // to choose between. filters is filled in onCreate.
        if (filters != null && filters.size() > 1) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.text_message_history_menu, menu);
            this.menu = menu;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.filter_action) {
            showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
