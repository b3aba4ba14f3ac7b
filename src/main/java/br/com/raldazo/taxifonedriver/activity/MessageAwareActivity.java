/*
 * Base activity that shows server messages as dialogs and tracks one request/reply message job at
 * a time. A subclass posts a job through postMessageJob: a timeout runnable is scheduled on the
 * handler and the job id is remembered. When the MessageJobReceiver broadcast carries that id, the
 * spinner is dismissed, the timeout is cancelled and onReceiveMessageJob runs; if no reply comes
 * in time, onMessageJobTimeout runs instead. Receivers and the EventBus subscription live only
 * between onResume and onPause, and the pending id is kept across recreation through the saved
 * instance state.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.LogoutReceiver;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ALL")
public abstract class MessageAwareActivity extends AppCompatActivity {

    /**
     * Intent extra that may carry a serializable Message; onCreate hands it to onMessage.
     */
    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";

    private static String TAG = MessageAwareActivity.class.getSimpleName();

    /**
     * Milliseconds a posted job waits for its reply before onMessageJobTimeout runs: 20000 is 20
     * seconds. It is static and not final, so a change affects every instance.
     */
    public static int MESSAGE_TIMEOUT = 20000;

    /**
     * Bundle key that carries currentMessageJobId from onSaveInstanceState to onCreate.
     */
    private static String STATE_CURRENT_MESSAGE_JOB_ID = "STATE_CURRENT_MESSAGE_JOB_ID";

    /**
     * Spinner shown while a job awaits its reply. It is created on first use and reused after
     * that.
     */
    private ProgressDialog messageProgressDialog;

    private Handler handler;

    /**
     * Id of the job whose reply is awaited, or null when none is. Broadcasts are matched against
     * it, and it is cleared on reply or on timeout.
     */
    @Nullable
    private String currentMessageJobId;

    /**
     * When true, replies whose id does not match currentMessageJobId go to
     * onReceiveUnregisteredMessageJob; when false they are dropped.
     */
    private boolean receiveUnregisteredMessageJobs = false;

    /**
     * The text message dialog on screen. Each new one dismisses the previous one first, so only
     * the latest is kept.
     */
    private AlertDialog textMessageAlertDialog;

    /**
     * Runs on the main thread because it opens dialogs and starts activities. It is called only
     * while registered, that is between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        Message message = messageEvent.getMessage();
        if(message instanceof TextMessage) {
            this.showTextMessage((TextMessage) message);
        }


        // A job update opens JobActivity for the job's qru, unless this already is a JobActivity.
        // Every message, whatever its type, still reaches onMessage afterwards.
        if(message instanceof JobUpdateMessage && !(this instanceof JobActivity)){
            JobUpdateMessage jobUpdateMessage = (JobUpdateMessage) message;
            startActivity(JobActivity.intent(jobUpdateMessage.getBody().getQru(), this));
        }
        onMessage(message);
    }

    private MessageJobReceiver messageJobReceiver = new MessageJobReceiver(){
        @Override
        public void onReceive(MessageJob messageJob) {
            if(null == messageJob) {
                return;
            }
            // When no job is pending, currentMessageJobId is null, equals returns false and the
            // job falls through to the unregistered branch.
            if(messageJob.getMessageId().equals(currentMessageJobId)) {
                if(null != messageProgressDialog) {
                    messageProgressDialog.dismiss();
                }

                try{
                    // Cancels the scheduled timeout so onMessageJobTimeout cannot also fire for a
                    // job whose reply was just handled.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e){

                }

                processMessageJobResponse(messageJob);

            } else if(receiveUnregisteredMessageJobs){
                onReceiveUnregisteredMessageJob(messageJob);
            }
        }
    };

    /**
     * The id is cleared after the hook, so a repeated broadcast for the same id is no longer
     * treated as the awaited reply.
     */
    private void processMessageJobResponse(MessageJob messageJob){
        onReceiveMessageJob(messageJob);
        currentMessageJobId = null;
    }

    private Runnable timeoutRunnable;
    /**
     * Stores the runnable in timeoutRunnable as well as returning it. That field is what
     * removeCallbacks targets, so only the most recent timeout can be cancelled.
     */
    private Runnable createTimeoutRunnable(final MessageJob messageJob) {
        this.timeoutRunnable = () -> {

            if(null != messageProgressDialog) {
                messageProgressDialog.dismiss();
            }
            onMessageJobTimeout(messageJob);
            // Because the id is cleared, a reply that arrives after the timeout is treated as
            // unregistered.
            currentMessageJobId = null;
        };
        return timeoutRunnable;
    }

    /**
     * Passes progress broadcasts straight to the onProgress hook.
     */
    private ProgressReceiver progressReceiver = new ProgressReceiver(){
        @Override
        public void onReceive(String progressName, String progressText, String progressValue) {
            onProgress(progressName, progressText, progressValue);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and font scale are applied here, before any subclass code that runs after its
        // super.onCreate call.
        getAppThemeService().setAppTheme().setFontScale();

        UIUtil.addAppStandardWindowFlags(getWindow());
        if(keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // On recreation the pending id is restored. If the stored job's status is already past NEW
        // and POSTED, its reply arrived while the activity was gone, so it is processed now.
        // Otherwise the id stays set so the later broadcast can still match it.
        if(savedInstanceState != null) {
            currentMessageJobId = savedInstanceState.getString(STATE_CURRENT_MESSAGE_JOB_ID);
            if(null != currentMessageJobId) {
                MessageJob messageJob = new MessageJobService().retrieve(currentMessageJobId);

                if(messageJob.getStatus() != MessageJobStatus.NEW
                        && messageJob.getStatus() != MessageJobStatus.POSTED) {
                    processMessageJobResponse(messageJob);
                }
            }
        }

        // Created during onCreate, so the handler posts to the main thread's looper, where the
        // timeout runnable touches the dialog.
        handler = new Handler();
        Intent intent = getIntent();
        // An activity started with a message in its intent handles it through the same onMessage
        // hook as bus events.
        if(intent.hasExtra(EXTRA_IN_MESSAGE)) {
            onMessage((Message) intent.getSerializableExtra(EXTRA_IN_MESSAGE));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        updateFontSize();
    }

    /**
     * Maps the fontSizePref preference to a font style. For example, a stored value equal to
     * font_size_medium_value gives FontStyle_Medium. A value matching neither medium nor large
     * gives 0.
     */
    protected void updateFontSize() {
        String fontSizeDefaultValue = getString(R.string.font_size_default_value);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String  fontSize = preferences.getString(
                "fontSizePref", fontSizeDefaultValue);
        int theme;
        if(fontSize.equals(getString(R.string.font_size_medium_value))){
            theme = R.style.FontStyle_Medium;
        } else if (fontSize.equals(getString(R.string.font_size_large_value))){
            theme = R.style.FontStyle_Large;
        } else{
            theme = 0;
        }
        setTheme(theme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These registrations are paired with the unregistrations in onPause. A reply broadcast
        // while the activity is paused therefore does not reach this receiver.
        registerReceiver(this.messageJobReceiver, MessageJobReceiver.intentFilter());
        registerLogoutReceiver();
        registerProgressReceiver();

        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(this.messageJobReceiver);
            unregisterReceiver(progressReceiver);
            unregisterReceiver(logoutReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still attached, so it is not left showing on a destroyed activity.
        if(messageProgressDialog != null) {
            messageProgressDialog.dismiss();
        }
        if(textMessageAlertDialog != null && textMessageAlertDialog.isShowing()) {
            textMessageAlertDialog.dismiss();
        }
    }

    private LogoutReceiver logoutReceiver = new LogoutReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the task means Back cannot return from the login screen to this activity.
            startActivity(new Intent(MessageAwareActivity.this, LoginActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LogoutReceiver.NAME);
        registerReceiver(logoutReceiver, filter);
    }

    private void registerProgressReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ProgressReceiver.NAME);
        registerReceiver(progressReceiver, filter);
    }

    /**
     * Hook for every incoming message; the default does nothing.
     */
    protected void onMessage(Message message){

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores null when no job is pending, which onCreate reads back as nothing to restore.
        outState.putString(STATE_CURRENT_MESSAGE_JOB_ID, currentMessageJobId);
        super.onSaveInstanceState(outState);
    }

    /**
     * One dialog is reused. If it is showing, it is dismissed and shown again with the new text.
     * It is not cancelable, so it closes only on reply, timeout or destroy.
     */
    private void showLoadingProgressDialog(String messageText) {
        try {
            if (messageProgressDialog == null) {
                messageProgressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
            }

            if (messageProgressDialog.isShowing()) {
                messageProgressDialog.dismiss();
            }

            messageProgressDialog.setCancelable(false);
            messageProgressDialog.setTitle(R.string.wait);
            messageProgressDialog.setMessage(messageText);
            messageProgressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    /**
     * The timeout is scheduled first and the id is recorded last. Posting a new job replaces the
     * previous pending id, and a reply to the older job then counts as unregistered.
     */
    protected void postMessageJob(MessageJob messageJob){
        startMessageTimeoutRunnable(messageJob);
        new MessageJobService().postMessageJob(messageJob, this);
        currentMessageJobId = messageJob.getMessageId();
    }

    /**
     * Same as postMessageJob, but first shows the spinner with the given text.
     */
    protected void postMessageJob(MessageJob messageJob, String messageText){
        showLoadingProgressDialog(messageText);
        postMessageJob(messageJob);
    }

    private void startMessageTimeoutRunnable(MessageJob messageJob) {
        // A job still awaiting its reply is replaced, so its timeout goes with it.
        handler.removeCallbacks(timeoutRunnable);
        // The freshly created runnable becomes the one that later removeCallbacks calls target.
        handler.postDelayed(this.createTimeoutRunnable(messageJob), MESSAGE_TIMEOUT);
    }

    protected void onReceiveMessageJob(MessageJob messageJob){

    }

    protected void onReceiveUnregisteredMessageJob(MessageJob messageJob){

    }

    protected void onMessageJobTimeout(MessageJob messageJob) {

    }

    /**
     * Lets a subclass opt in to replies for jobs it did not post or no longer awaits.
     */
    public void setReceiveUnregisteredMessageJobs(boolean receiveUnregisteredMessageJobs) {
        this.receiveUnregisteredMessageJobs = receiveUnregisteredMessageJobs;
    }

    /**
     * Shows the next stored message not yet answered, or nothing when none remain. The dialog
     * buttons call it to walk through the backlog one message at a time.
     */
    protected void showFirstUnrespondedTextMessage(){
        TextMessageEntity textMessageEntity = TextMessageEntity.findFirstNotResponded();
        if(null != textMessageEntity) {
            this.showTextMessage(textMessageEntity);
        }
    }

    protected void showTextMessage(TextMessage textMessage) {
        // Shows the message only if its stored entity exists and is still unanswered. An answered
        // or unstored message shows nothing.
        TextMessageEntity textMessageEntity = TextMessageEntity.findByMessageOriginIdAndNotResponded(textMessage.getHeader().getMessageId());
        if(null != textMessageEntity) {
            this.showTextMessage(textMessageEntity);
        }
    }

    protected void showTextMessage(final TextMessageEntity textMessageEntity) {
        // Only type "ALARM" takes the looping alarm path. Any other type, including null, goes to
        // the regular dialog.
        if("ALARM".equals(textMessageEntity.getType())) {
            this.showTextMessageAlarm(textMessageEntity);
        } else {
            showTextMessageNotAlarm(textMessageEntity);
        }
    }

    private void showTextMessageNotAlarm(TextMessageEntity textMessageEntity) {
        if(textMessageAlertDialog != null) {
            textMessageAlertDialog.dismiss();
        }

        boolean playingLoopingSound = false;
        // "ONCE" beeps once and "INTERMITENT" loops the beep. Any other sound type plays nothing,
        // and then no stop button is added.
        if("ONCE".equals(textMessageEntity.getSoundType())) {
            SoundService.play(R.raw.beep, this);
        } else if("INTERMITENT".equals(textMessageEntity.getSoundType())) {
            playingLoopingSound = true;
            SoundService.playLooping(R.raw.beep, false, this);
        }

        DeviceUtil.vibrate(this);

        String messageText = textMessageEntity.getText();
        SpannableString spannableString = new SpannableString(messageText);
        // Linkify marks URLs, emails and phone numbers. Taps on them work only once the movement
        // method is set after show.
        Linkify.addLinks(spannableString, Linkify.ALL);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessageAwareActivity.this);
        alertDialogBuilder.setTitle(R.string.attention)
                .setMessage(spannableString)
                .setCancelable(false);

        // "DIALOG" marks the entity answered, saves it and moves to the next one. "QUIZ" sends a
        // yes or no to the server. Any other type only stops the sound and leaves the entity
        // unanswered.
        if("DIALOG".equals(textMessageEntity.getType())) {
            alertDialogBuilder
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        SoundService.stopPlaying(MessageAwareActivity.this);
                        textMessageEntity.setResponded(true);
                        textMessageEntity.save();
                        showFirstUnrespondedTextMessage();
                    });
        } else if("QUIZ".equals(textMessageEntity.getType())){
            alertDialogBuilder
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        SoundService.stopPlaying(MessageAwareActivity.this);
                        textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_YES);

                    });
            alertDialogBuilder
                    .setNegativeButton(R.string.no, (dialog, which) -> {
                        SoundService.stopPlaying(MessageAwareActivity.this);
                        textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_NO);
                    });

        } else {
            alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> SoundService.stopPlaying(MessageAwareActivity.this));
        }

        if(playingLoopingSound) {
            // The listener here is null because getButton returns the button only once the dialog
            // is shown, so the real listener is attached in the OnShowListener.
            alertDialogBuilder.setNeutralButton("Parar Som", null);
            this.textMessageAlertDialog = alertDialogBuilder.create();
            // the neutral button stops the sound without closing the dialog
            this.textMessageAlertDialog.setOnShowListener(dialog -> textMessageAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
            }));
        } else {
            this.textMessageAlertDialog = alertDialogBuilder.create();
        }

        // show must come before findViewById, since the message TextView does not exist until
        // then. The movement method set on it right after makes the links clickable.
        textMessageAlertDialog.show();

        ((TextView)this.textMessageAlertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());


    }

    private void showTextMessageAlarm(TextMessageEntity textMessageEntity) {

        if(textMessageAlertDialog != null) {
            textMessageAlertDialog.dismiss();
        }

        // Alarms loop the job sound chosen in Preferences. Their single OK button stops it, marks
        // the entity answered and shows the next one.
        SoundService.playLooping(Preferences.getInstance(this).getJobSoundResId(), true, this);

        String messageText = textMessageEntity.getText();
        SpannableString spannableString = new SpannableString(messageText);
        Linkify.addLinks(spannableString, Linkify.ALL);

        textMessageAlertDialog = new AlertDialog.Builder(MessageAwareActivity.this)
                .setTitle(R.string.attention)
                .setMessage(spannableString)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SoundService.stopPlaying(MessageAwareActivity.this);
                    textMessageEntity.setResponded(true);
                    textMessageEntity.save();
                    showFirstUnrespondedTextMessage();
                })
                .create();

        this.textMessageAlertDialog.show();

        ((TextView)this.textMessageAlertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The answer is posted in a queued ProgressDialogTask limited by the HTTP total timeout. Only
     * on success is the entity marked answered and the response saved. On failure a toast appears,
     * and the entity stays unanswered so showFirstUnrespondedTextMessage can offer it again.
     */
    private void textMessageSendResponseAndFinish(final TextMessageEntity textMessageEntity, final String response){
        TaskExecutor.getInstance()
                .queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...")
                        {
                            @Override
                            public RemoteServiceResponse doInBackgroundOverride()
                            {
                                // The response references the original message through
                                // getMessageOriginId, so the server can match the answer to its
                                // question.
                                return RemoteService.postMessage(
                                        new MessageBuilder(activity)
                                                .createTextResponseMessage(response, textMessageEntity.getMessageOriginId())
                                        , activity);
                            }

                            @Override
                            public void onCompleteOverride(RemoteServiceResponse remoteServiceResponse)
                            {
                                // On success the next unanswered message is shown. On failure
                                // nothing new is shown until showFirstUnrespondedTextMessage is
                                // called again.
                                if(remoteServiceResponse.isSuccess()){
                                    textMessageEntity.setResponded(true);
                                    textMessageEntity.setResponse(response);
                                    textMessageEntity.save();

                                    showFirstUnrespondedTextMessage();

                                } else {
                                    Toast.makeText(activity, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        , Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Defaults to true, which adds FLAG_KEEP_SCREEN_ON in onCreate. A subclass returns false to
     * let the screen sleep.
     */
    protected boolean keepScreenOn(){
        return true;
    }


    /**
     * Hook for progress broadcasts; the default ignores them.
     */
    protected void onProgress(String progressName, String progressText, String progressValue){

    }

    /**
     * Builds a new AppThemeService on each call. A subclass may override it to change how onCreate
     * applies theme and font scale.
     */
    protected AppThemeService getAppThemeService(){
        return new AppThemeService(this);
    }
}
