/*
 * Handles server text messages according to their type, and every call first purges stored text
 * messages older than the cutoff. TOAST messages may beep, are shown on the main thread, and then
 * bring up the oldest stored message that has not been responded to. DIALOG, QUIZ and ALARM
 * messages are stored as not responded and handed to the UI, but only when the session
 * authentication succeeded. Messages of any other type are dropped.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.MessageHeader;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage.TextMessageBody;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.ToastUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class OnTextMessageAction implements MessageAction {

    @Override
    public void execute(final Message message, final Context context) {

        // The cutoff is DateBuilder's first moment shifted back 30 days.
        deleteOldTextMessages();

        final TextMessage msg = (TextMessage) message;

        final TextMessageBody body = msg.getBody();
        final String type = body.getType();

        if ("TOAST".equals(type)) {

            // Filtered toasts are stored already marked as responded, so findFirstNotResponded
            // below never returns them.
            if (StringUtil.isNullOrEmpty(body.getFilter()) == false) {
                TextMessageEntity textMessageEntity = createTextMessageEntity(msg);
                textMessageEntity.setResponded(true);
                textMessageEntity.save();
            }

            // A missing sound type counts as "NONE". Only "ONCE" beeps, and every other value is
            // silent.
            String soundType = StringUtil.valueOrElse(body.getSoundType(), "NONE");
            if (soundType.equals("ONCE")) {
                SoundService.play(R.raw.beep4, context);
            }

            // The toast is posted to the main looper so it is shown on the UI thread whatever
            // thread calls execute.
            new Handler(Looper.getMainLooper()).post(() ->
                    ToastUtil.showCustomToast(context, body.getText(), Toast.LENGTH_LONG));

            //consulta o proximo TOAST para confirmação
            TextMessageEntity textMessageEntity = TextMessageEntity.findFirstNotResponded();
            // The TextMessage built here has only a header whose message id is the stored origin
            // id, and no body. In the foreground it goes out as an event; otherwise HomeActivity
            // is opened with the entity id.
            if (textMessageEntity != null) {
                final TextMessage textMessage = new TextMessage();
                final MessageHeader messageHeader = new MessageHeader();
                messageHeader.setMessageId(textMessageEntity.getMessageOriginId());
                textMessage.setHeader(messageHeader);
                if (TaxifoneDriverApplication.isInForeground()) {
                    EventBus.getDefault().post(new MessageEvent(textMessage));
                } else {
                    context.startActivity(HomeActivity.newTextMessageIntent(context, textMessageEntity.getId()));
                }

            }
        } else {

            // These types are saved with responded false, which makes them candidates for the
            // pending lookup done after later toasts.
            if (TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess() && (("DIALOG".equals(type) || "QUIZ".equals(type) || "ALARM".equals(type)))) {

                TextMessageEntity textMessageEntity = createTextMessageEntity(msg);
                textMessageEntity.save();

                if (TaxifoneDriverApplication.isInForeground()) {
                    EventBus.getDefault().post(new MessageEvent(msg));
                } else {
                    context.startActivity(HomeActivity.newTextMessageIntent(context, textMessageEntity.getId()));
                }

            }
        }
    }

    /**
     * The header's message id becomes the origin id, and the creation time is the current time.
     * The entity is not saved here; callers decide whether to change responded and then save.
     */
    private TextMessageEntity createTextMessageEntity(TextMessage textMessage) {
        final TextMessageBody body = textMessage.getBody();
        final String type = body.getType();

        TextMessageEntity textMessageEntity = new TextMessageEntity();

        textMessageEntity.setMessageOriginId(textMessage.getHeader().getMessageId());
        textMessageEntity.setType(type);
        textMessageEntity.setText(body.getText());
        textMessageEntity.setSoundType(body.getSoundType());
        textMessageEntity.setResponded(false);
        textMessageEntity.setFilter(body.getFilter());
        textMessageEntity.setCreatedAt(new Date());
        return textMessageEntity;
    }

    private void deleteOldTextMessages() {
        TextMessageEntity.deleteAllByCreatedAtLessThan(new DateBuilder().firstMoment().plusDays(-30).build());
    }

}
