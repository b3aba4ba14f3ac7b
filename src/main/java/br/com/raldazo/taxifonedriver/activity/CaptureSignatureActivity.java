/*
 * Collects a finger-drawn signature. A custom view records the touch strokes in one Path, and the
 * buttons clear, cancel or confirm. Confirm renders the view to a bitmap and returns it as PNG
 * bytes. The transaction JSON is read only for its id, which is shown above the pad; a missing or
 * malformed extra just leaves the id out of the heading.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * The cardholder signs on the screen for the transaction in the "transactionJSON" extra. OK gives
 * the signature back as a PNG in the result.
 */
public class CaptureSignatureActivity extends MessageAwareActivity {
    private static final String TAG = CaptureSignatureActivity.class.getSimpleName();

    public static final String EXTRA_TRANSACTION_JSON = "transactionJSON";
    public static final String EXTRA_OUT_SIGNATURE = "signature";

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_signature_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Assinatura");

        TextView transactionTextView = findViewById(R.id.transactionTextView);
        String transactionId = null;
        try {
            // getStringExtra gives null when the extra is absent, and JSONObject then throws. That
            // case and malformed JSON are both caught, leaving the id null, and optString also
            // returns null when there is no id.
            transactionId = new JSONObject(getIntent().getStringExtra(EXTRA_TRANSACTION_JSON)).optString("id", null);
        } catch (Exception e) {
            Log.e(TAG, "transação inválida", e);
        }
        transactionTextView.setText(transactionId == null ? "Assine abaixo:" : "Transação " + transactionId + "\nAssine abaixo:");

        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signatureLayout)).addView(signatureView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.clearButton).setOnClickListener(v -> signatureView.clear());
        findViewById(R.id.cancelButton).setOnClickListener(v -> finish());
        findViewById(R.id.okButton).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        // Empty means no finger-down since the last clear; the drawn pixels are not checked.
        if (signatureView.isEmpty()) {
            AlertDialogUtil.showAlert(this, "Assinatura obrigatória.");
            return;
        }

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);

        Intent result = new Intent();
        result.putExtra(EXTRA_OUT_SIGNATURE, png.toByteArray());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like Cancel and sets no result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set by the first touch-down and reset by clear; isEmpty reads it.
         */
        private boolean signed;

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Four density-independent pixels: at density 2.0 the stroke is 8 pixels wide.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Uses getAction rather than getActionMasked. A second finger's pointer-down and
            // pointer-up events therefore match no case and are not consumed, and neither is
            // ACTION_CANCEL.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a new sub-path, so separate strokes are not joined by a line.
                    path.moveTo(event.getX(), event.getY());
                    signed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            invalidate();
            // Consuming ACTION_DOWN is what makes the following MOVE and UP events reach this
            // view.
            return true;
        }

        boolean isEmpty() {
            return !signed;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // createBitmap rejects a zero size, so a view not yet laid out gives a 1 by 1 bitmap
            // instead.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background first, then onDraw's path, onto the bitmap.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
