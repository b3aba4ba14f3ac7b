/*
 * Registers a new driver with a company: it collects personal data, an address picked on a search
 * screen, and five document photos taken with the camera app, then uploads the photos and posts
 * the form. onCreate wires the fields and photo buttons. Each photo button creates a temporary
 * file in the app's files directory and passes a FileProvider URI for it to the camera, and
 * onActivityResult drops the file reference when a capture is not confirmed. The OK button runs
 * validateAndContinue, which starts a callback chain: proof of residence, driver license, vehicle
 * document, Condutax (only when photographed), Alvará, and finally the registration request. Photo
 * files and the chosen address are saved in the instance state so they survive the activity being
 * recreated.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.asynctask.FtpImageUploadAsyncTask;
import br.com.raldazo.taxifonedriver.service.AddressService;
import br.com.raldazo.taxifonedriver.service.GenericResponse;
import br.com.raldazo.taxifonedriver.service.TaxifoneServiceClient;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.BrazilUtils;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.MaskEditTextChangedListener;
import br.com.raldazo.taxifonedriver.util.ProgressDialogAsyncTask;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.ToastUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewDriverAccountActivity extends MessageAwareActivity {

    private static final String TAG = NewDriverAccountActivity.class.getSimpleName();

    /**
     * Each request code is distinct so onActivityResult can tell which photo capture or the
     * address search has returned. The permission code is matched in a different callback, so its
     * value may repeat one of these.
     */
    private static final int REQUEST_CODE_SCAN_CONDUTAX = 0;
    private static final int REQUEST_CODE_SCAN_LICENSE = 1;
    private static final int REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE = 2;
    private static final int REQUEST_CODE_SCAN_DRIVER_LICENSE = 3;
    private static final int REQUEST_CODE_SCAN_VEHICLE_LICENSE = 4;
    private static final int REQUEST_CODE_SEARCH_ADDRESS = 5;

    /**
     * Prefix for the remote folder of every upload, with the company id appended: for company "42"
     * the photos go to "driver/42".
     */
    private static final String UPLOAD_DIRECTORY = "driver/";

    public static final String EXTRA_IN_COMPANY_ID = "EXTRA_IN_COMPANY_ID";
    public static final String EXTRA_IN_COMPANY_NAME = "EXTRA_IN_COMPANY_NAME";

    private static final int PERMISSION_REQUEST_CAMERA = 1;

    /**
     * Read from the intent in onCreate and used three ways: in the upload directory, to look up
     * the service URL, and as the "companyId" request parameter.
     */
    private String companyId;

    private TextView companyNameTextView;
    private EditText nameEditText;
    private EditText rgEditText;
    private EditText cpfEditText;
    private EditText mobileEditText;
    private EditText emailEditText;
    private EditText condutaxEditText;
    private EditText licenseEditText;
    private EditText addressEditText;
    private EditText proofOfAddressEditText;
    private EditText driverLicenseEditText;
    private EditText vehicleLicenseEditText;

    /**
     * Each photo field is null until its button is pressed. It is set back to null when the camera
     * does not return RESULT_OK, checked with exists() during validation, and its file is deleted
     * after its upload attempt.
     */
    private File licensePhotoFile;
    private File condutaxPhotoFile;
    private File proofOfResidencePhotoFile;
    private File driverLicensePhotoFile;
    private File vehicleLicensePhotoFile;

    /**
     * Set only by a successful address search. Its parts become the address parameters of the
     * registration request.
     */
    private Address selectedAddress;

    /**
     * Static, so the value is kept across instances of this screen within the process.
     * proofOfResidenceCount goes up on every press of the proof-of-residence button, and its
     * current value names the label shown in the field: after the third press the label is
     * "comprovante_residencia3.jpg".
     */
    private static int proofOfResidenceCount = 0;
    private static int driverLicenseCount = 0;
    private static int vehicleLicenseCount = 0;

    /**
     * The company name extra is added only when non-empty. When it is absent, onCreate hides the
     * name view.
     */
    public static Intent intent(String companyId, String companyName, Context context) {
        Intent intent = new Intent(context, NewDriverAccountActivity.class);
        intent.putExtra(EXTRA_IN_COMPANY_ID, companyId);

        if (!StringUtil.isNullOrEmpty(companyName)) {
            intent.putExtra(EXTRA_IN_COMPANY_NAME, companyName);
        }

        return intent;
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_driver_account_activity);

        companyId = getIntent().getStringExtra(EXTRA_IN_COMPANY_ID);

        // The camera app may outlive this screen: the photos taken and the address chosen come back
        // with it.
        if (savedInstanceState != null) {
            licensePhotoFile = (File) savedInstanceState.getSerializable("licensePhotoFile");
            condutaxPhotoFile = (File) savedInstanceState.getSerializable("condutaxPhotoFile");
            proofOfResidencePhotoFile = (File) savedInstanceState.getSerializable("proofOfResidencePhotoFile");
            driverLicensePhotoFile = (File) savedInstanceState.getSerializable("driverLicensePhotoFile");
            vehicleLicensePhotoFile = (File) savedInstanceState.getSerializable("vehicleLicensePhotoFile");
            selectedAddress = savedInstanceState.getParcelable("selectedAddress");
        }

        // Without a company id there is no upload folder and no service to register with, so the
        // screen shows a toast and closes.
        if (StringUtil.isNullOrEmpty(companyId)) {
            Toast.makeText(this, "Companhia inválida.", Toast.LENGTH_SHORT).show();
            finish();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        companyNameTextView = findViewById(R.id.companyNameTextView);
        nameEditText = findViewById(R.id.nameEditText);
        rgEditText = findViewById(R.id.rgEditText);
        cpfEditText = findViewById(R.id.cpfEditText);
        addressEditText = findViewById(R.id.addressEditText);
        mobileEditText = findViewById(R.id.mobileEditText);
        emailEditText = findViewById(R.id.emailEditText);
        proofOfAddressEditText = findViewById(R.id.proofOfAddressEditText);
        driverLicenseEditText = findViewById(R.id.driverLicenseEditText);
        vehicleLicenseEditText = findViewById(R.id.vehicleLicenseEditText);
        condutaxEditText = findViewById(R.id.condutaxEditText);
        licenseEditText = findViewById(R.id.licenseEditText);

        String companyName = getIntent().getStringExtra(EXTRA_IN_COMPANY_NAME);

        // When no company name was passed, the view is removed from the layout instead of showing
        // blank text.
        if (StringUtil.isNullOrEmpty(companyName)) {
            companyNameTextView.setVisibility(View.GONE);
        } else {
            companyNameTextView.setText(companyName);
        }

        // Only onTextChanged is forwarded to the mask built with this CPF pattern. The other two
        // callbacks do nothing, and the masked text is what validation and upload later read.
        MaskEditTextChangedListener cpfMask = new MaskEditTextChangedListener("###.###.###-##", cpfEditText);
        cpfEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cpfMask.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The address field works as a button: tapping it opens the search screen, and the result
        // is handled under REQUEST_CODE_SEARCH_ADDRESS.
        addressEditText.setOnClickListener(v -> {
            Intent intent = new Intent(NewDriverAccountActivity.this, AddressSearchActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SEARCH_ADDRESS);
        });

        // Disabled so the user cannot type into it. Its text is set only by onActivityResult, as a
        // label for the captured photo.
        proofOfAddressEditText.setEnabled(false);
        mobileEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Unlike the other photo buttons, this one needs no number typed first. The counter goes
        // up before the file is created, so it also counts presses whose file creation fails.
        findViewById(R.id.scanProofOfAddressButton).setOnClickListener(view -> {
            try {
                proofOfResidenceCount++;
                proofOfResidencePhotoFile = File.createTempFile("comprovante_residencia", "jpg", getFilesDir());
                takePhoto(REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE, proofOfResidencePhotoFile);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado");
                Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
            }
        });

        // Driver license, vehicle document, Condutax and Alvará each need their number field
        // filled before a photo can be taken. Each press creates a fresh temp file and replaces
        // the previous reference.
        findViewById(R.id.scanDriverLicenseButton).setOnClickListener(view -> {
            if (driverLicenseEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, "Preencha o campo Habilitação.");
                return;
            }

            try {
                driverLicensePhotoFile = File.createTempFile("habilitacao", "jpg", getFilesDir());
                takePhoto(REQUEST_CODE_SCAN_DRIVER_LICENSE, driverLicensePhotoFile);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado");
                Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.scanvehicleLicenseButton).setOnClickListener(view -> {
            if (vehicleLicenseEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, "Preencha o campo Documento do Veículo.");
                return;
            }

            try {
                vehicleLicensePhotoFile = File.createTempFile("documento_veiculo", "jpg", getFilesDir());
                takePhoto(REQUEST_CODE_SCAN_VEHICLE_LICENSE, vehicleLicensePhotoFile);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado");
                Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.scanCondutaxButton).setOnClickListener(view -> {
            if (condutaxEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, "Preencha o campo Condutax.");
                return;
            }

            try {
                condutaxPhotoFile = File.createTempFile("condutax", "jpg", getFilesDir());
                takePhoto(REQUEST_CODE_SCAN_CONDUTAX, condutaxPhotoFile);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado");
                Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.scanLicenseButton).setOnClickListener(view -> {
            if (licenseEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, "Preencha o campo Alvará.");
                return;
            }

            try {
                licensePhotoFile = File.createTempFile("license", "jpg", getFilesDir());
                takePhoto(REQUEST_CODE_SCAN_LICENSE, licensePhotoFile);
            } catch (Exception e) {
                Log.d(TAG, "erro inesperado");
                Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
            }
        });

        // All checks and the whole upload chain start from this button.
        findViewById(R.id.okButton).setOnClickListener(v -> validateAndContinue());

        // In debuggable builds the text fields are prefilled with sample values. The address and
        // all photos still have to be supplied by hand.
        if (TaxifoneDriverApplication.getInstance().isDebuggable()) {
            nameEditText.setText("Carlos Teste Souza");
            rgEditText.setText("00.000.000-0");
            cpfEditText.setText("000.000.000-00");
            mobileEditText.setText("11900000000");
            emailEditText.setText("motorista@teste.example");
            condutaxEditText.setText("123456");
            licenseEditText.setText("987654");
        }

        // Asked on every creation. A denial closes the screen through onRequestPermissionsResult.
        requestCameraPermission();
    }

    /**
     * The keys here must match the ones read back in onCreate. File is Serializable and Address is
     * Parcelable, so both fit in the Bundle directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("licensePhotoFile", licensePhotoFile);
        outState.putSerializable("condutaxPhotoFile", condutaxPhotoFile);
        outState.putSerializable("proofOfResidencePhotoFile", proofOfResidencePhotoFile);
        outState.putSerializable("driverLicensePhotoFile", driverLicensePhotoFile);
        outState.putSerializable("vehicleLicensePhotoFile", vehicleLicensePhotoFile);
        outState.putParcelable("selectedAddress", selectedAddress);
    }

    /**
     * Below API 23 the permission is granted at install, so nothing is asked. When the rationale
     * should be shown, a non-cancelable dialog appears: OK re-enters this method and Cancel closes
     * the screen. Otherwise the system request dialog is shown directly.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (ContextCompat.checkSelfPermission(NewDriverAccountActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.attention)
                    .setMessage("Precisamos acessar a câmera do dispositivo para tirar fotos de documentos. Acesse as configurações do aplicativo e habilite a permissão \"Câmera\".")
                    .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> requestCameraPermission())
                    .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> finish())
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, and it is treated like a
        // denial: the screen closes, because no document photo could be taken.
        if (requestCode == PERMISSION_REQUEST_CAMERA && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    /**
     * With EXTRA_OUTPUT set, the camera app writes the image into the given file instead of
     * returning it in the result intent. The authority, package name plus ".provider", has to
     * match a FileProvider declared for a path that covers getFilesDir(); otherwise getUriForFile
     * throws and the toast is shown.
     */
    private void takePhoto(int requestCode, File f) {
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intentTakePhoto, requestCode);
        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            Toast.makeText(this, "Não foi possível obter foto.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For photos, RESULT_OK keeps the file. Any other result clears the reference, so validation
     * asks for that photo again. Only the proof of residence gets a visible label in its field. A
     * cancelled address search leaves any earlier selection in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SCAN_PROOF_OF_RESIDENCE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Foto obtida com sucesso", Toast.LENGTH_SHORT).show();
                proofOfAddressEditText.setText("comprovante_residencia" + proofOfResidenceCount + ".jpg");
            } else {
                proofOfResidencePhotoFile = null;
                proofOfAddressEditText.setText("");
            }
        } else if (requestCode == REQUEST_CODE_SCAN_DRIVER_LICENSE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Foto obtida com sucesso", Toast.LENGTH_SHORT).show();
            } else {
                driverLicensePhotoFile = null;
            }
        } else if (requestCode == REQUEST_CODE_SCAN_VEHICLE_LICENSE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Foto obtida com sucesso", Toast.LENGTH_SHORT).show();
            } else {
                vehicleLicensePhotoFile = null;
            }
        } else if (requestCode == REQUEST_CODE_SCAN_CONDUTAX) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Foto obtida com sucesso", Toast.LENGTH_SHORT).show();
            } else {
                condutaxPhotoFile = null;
            }
        } else if (requestCode == REQUEST_CODE_SCAN_LICENSE) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "Foto obtida com sucesso", Toast.LENGTH_SHORT).show();
            } else {
                licensePhotoFile = null;
            }
        } else if (requestCode == REQUEST_CODE_SEARCH_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // The chosen Address arrives as an extra of the result intent and is formatted for
                // display. The Address object itself is what the request later reads.
                selectedAddress = (Address) data.getExtras().get(AddressSearchActivity.EXTRA_OUT_ADDRESS);
                String formattedAddress = AddressService.formatAddress(selectedAddress);
                addressEditText.setText(formattedAddress);
            }
        }
    }

    /**
     * A missing or deleted file gives a toast and returns without calling the callback, so the
     * upload chain stops at that step. Otherwise the FTP task shows the progress text and reports
     * true or false to the callback.
     */
    private void processAndSendPhoto(File photoFile, String uploadDirectory, String uploadFileName, String uploadingText, Consumer<Boolean> onCompleteCallback) {

        if (photoFile == null || !photoFile.exists()) {
            Toast.makeText(this, "Imagem não encontrada.", Toast.LENGTH_SHORT).show();
            return;
        }
        FtpImageUploadAsyncTask.Builder builder = new FtpImageUploadAsyncTask.Builder(this, uploadingText);

        builder
                .setImageFile(photoFile)
                .setUploadDirectory(uploadDirectory)
                .setUploadFileName(uploadFileName)
                .setOnCompleteCallback(onCompleteCallback)
                .execute();
    }

    /**
     * Checks run in form order and stop at the first failure with an alert. Nothing is uploaded
     * until every check passes.
     */
    private void validateAndContinue() {

        DeviceUtil.hideKeyboard(this);

        if (nameEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Nome é obrigatório.");
            return;
        }

        // RG is checked after removing non-digits, so input made only of punctuation or letters
        // counts as empty.
        if (getRg().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo RG é obrigatório.");
            return;
        }

        String cpf = cpfEditText.getText().toString();

        // The masked text is passed to isCPF, and the same masked text is later used in file names
        // and the request.
        if (cpf.isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo CPF é obrigatório.");
            return;
        } else if (!BrazilUtils.isCPF(cpf)) {
            AlertDialogUtil.showAlert(this, "CPF inválido.");
            return;
        }

        if (selectedAddress == null) {
            AlertDialogUtil.showAlert(this, "O campo Endereço é obrigatório.");
            return;
        }

        // Mobile and e-mail are checked only for being non-empty.
        if (mobileEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Celular é obrigatório.");
            return;
        }

        if (emailEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo E-mail é obrigatório.");
            return;
        }

        if (proofOfResidencePhotoFile == null || !proofOfResidencePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, "O campo Comprovante de Endereço é obrigatório.");
            return;
        }

        if (driverLicenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Habilitação é obrigatório.");
            return;
        }

        if (driverLicensePhotoFile == null || !driverLicensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, "Tire uma foto da Habilitação tocando no botão de tirar foto no campo \"Habilitação\".");
            return;
        }

        if (vehicleLicenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Documento do Veículo é obrigatório.");
            return;
        }

        if (vehicleLicensePhotoFile == null || !vehicleLicensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, "Tire uma foto do Documento do Veículo tocando no botão de tirar foto no campo \"Veículo\".");
            return;
        }

        // Condutax number and photo are required only when this boolean resource is true. Alvará,
        // below, is always required.
        if (getResources().getBoolean(R.bool.driver_registration_condutax_required)) {

            if (condutaxEditText.getText().toString().isEmpty()) {
                AlertDialogUtil.showAlert(this, "O campo Condutax é obrigatório.");
                return;
            }

            if (condutaxPhotoFile == null || !condutaxPhotoFile.exists()) {
                AlertDialogUtil.showAlert(this, "Tire uma foto do Condutax tocando no botão de tirar foto no campo \"Condutax\".");
                return;
            }
        }

        if (licenseEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Alvará é obrigatório.");
            return;
        }

        if (licensePhotoFile == null || !licensePhotoFile.exists()) {
            AlertDialogUtil.showAlert(this, "Tire uma foto do Alvará tocando no botão de tirar foto no campo \"Alvará\".");
            return;
        }

        // Starts the upload chain. Each step starts the next one from its completion callback, so
        // the uploads run one after another.
        uploadProofOfResidencePhoto();
    }

    /**
     * The file goes to "driver/<companyId>" named after the CPF as typed: CPF 123.456.789-01 gives
     * "compr_res_123.456.789-01.jpg".
     */
    private void uploadProofOfResidencePhoto() {
        String directory = UPLOAD_DIRECTORY + companyId;
        String fileName = "compr_res_" + cpfEditText.getText().toString() + ".jpg";
        String uploadingText = "Enviando Comprovante de Residência";

        Consumer<Boolean> onCompleteCallback = (uploaded) -> {

            // The local file is deleted whether or not the upload worked. After a failure,
            // validation then asks for the photo again before the chain can be retried.
            proofOfResidencePhotoFile.delete();

            if (uploaded) {
                uploadDriverLicensePhoto();
            } else {
                Toast.makeText(this, "Não foi possível enviar Comprovante de Residência", Toast.LENGTH_SHORT).show();
            }
        };
        processAndSendPhoto(proofOfResidencePhotoFile, directory, fileName, uploadingText, onCompleteCallback);
    }

    /**
     * Second step, with the same naming and deletion pattern as the first: "habilitacao_" plus the
     * CPF. Success moves on to the vehicle document.
     */
    private void uploadDriverLicensePhoto() {
        String directory = UPLOAD_DIRECTORY + companyId;
        String fileName = "habilitacao_" + cpfEditText.getText().toString() + ".jpg";
        String uploadingText = "Enviando Habilitação";

        Consumer<Boolean> onCompleteCallback = (uploaded) -> {

            driverLicensePhotoFile.delete();

            if (uploaded) {
                uploadVehicleLicensePhoto();
            } else {
                Toast.makeText(this, "Não foi possível enviar Habilitação", Toast.LENGTH_SHORT).show();
            }
        };
        processAndSendPhoto(driverLicensePhotoFile, directory, fileName, uploadingText, onCompleteCallback);
    }

    /**
     * Third step: "doc_veiculo_" plus the CPF. Success moves on to the Condutax step.
     */
    private void uploadVehicleLicensePhoto() {
        String directory = UPLOAD_DIRECTORY + companyId;
        String fileName = "doc_veiculo_" + cpfEditText.getText().toString() + ".jpg";
        String uploadingText = "Enviando Documento do Veículo";

        Consumer<Boolean> onCompleteCallback = (uploaded) -> {

            vehicleLicensePhotoFile.delete();

            if (uploaded) {
                uploadCondutaxPhoto();
            } else {
                Toast.makeText(this, "Não foi possível enviar Documento do Veículo", Toast.LENGTH_SHORT).show();
            }
        };
        processAndSendPhoto(vehicleLicensePhotoFile, directory, fileName, uploadingText, onCompleteCallback);
    }

    /**
     * Condutax may be absent when the resource makes it optional. In that case this step skips
     * straight to Alvará. The file name uses the Condutax number rather than the CPF, for example
     * "condutax-123456.jpg".
     */
    private void uploadCondutaxPhoto() {

        if (condutaxPhotoFile != null && condutaxPhotoFile.exists()) {
            String directory = UPLOAD_DIRECTORY + companyId;
            String fileName = "condutax-" + condutaxEditText.getText().toString() + ".jpg";
            String uploadingText = "Enviando Condutax";

            Consumer<Boolean> onCompleteCallback = (uploaded) -> {

                this.condutaxPhotoFile.delete();

                if (uploaded) {
                    uploadLicensePhoto();
                } else {
                    Toast.makeText(this, "Não foi possível enviar Condutax", Toast.LENGTH_SHORT).show();
                }
            };
            processAndSendPhoto(this.condutaxPhotoFile, directory, fileName, uploadingText, onCompleteCallback);
        } else {
            uploadLicensePhoto();
        }
    }

    /**
     * Last upload, named after the Alvará number, for example "alvara-987654.jpg". Only when it
     * succeeds is the registration request sent.
     */
    private void uploadLicensePhoto() {
        String directory = UPLOAD_DIRECTORY + companyId;
        String fileName = "alvara-" + licenseEditText.getText().toString() + ".jpg";
        String uploadingText = "Enviando Alvará";

        Consumer<Boolean> onCompleteCallback = (uploaded) -> {
            licensePhotoFile.delete();

            if (uploaded) {
                doDriverRegistration();
            } else {
                Toast.makeText(this, "Não foi possível enviar Alvará", Toast.LENGTH_SHORT).show();
            }
        };
        processAndSendPhoto(licensePhotoFile, directory, fileName, uploadingText, onCompleteCallback);
    }

    /**
     * The background step finds the company's service URL. If there is none, it shows a toast from
     * the main thread and returns null. Exceptions are logged and also give null. onSuccess then
     * turns null into a generic toast.
     */
    private void doDriverRegistration() {
        new ProgressDialogAsyncTask<GenericResponse>(this, "Carregando...") {

            @Override
            protected GenericResponse doInBackground() {
                try {
                    String url = TaxifoneServiceClient.getServiceUrl(companyId);

                    if (url != null) {

                        Map<String, String> params = new LinkedHashMap<>();

                        params.put("companyId", companyId);
                        params.put("version", "100");
                        params.put("name", nameEditText.getText().toString());
                        params.put("rg", getRg());
                        params.put("cpf", cpfEditText.getText().toString());
                        // Each Address getter may return null when that part was not supplied, and
                        // the null is put into the map as is.
                        params.put("addressStreet", selectedAddress.getThoroughfare());
                        params.put("addressNumber", selectedAddress.getSubThoroughfare());
                        params.put("addressNeighborhood", selectedAddress.getSubLocality());
                        params.put("addressCity", selectedAddress.getSubAdminArea());
                        params.put("addressState", selectedAddress.getAdminArea());
                        params.put("addressPostalCode", selectedAddress.getPostalCode());
                        params.put("email", emailEditText.getText().toString());
                        // Mobile is sent as digits only: "(11) 90000-0000" becomes "11900000000".
                        // The CPF goes as masked text and the RG as digits.
                        params.put("mobile", mobileEditText.getText().toString().replaceAll("\\D", ""));
                        params.put("condutax", condutaxEditText.getText().toString());
                        params.put("alvara", licenseEditText.getText().toString());
                        params.put("driverLicense", driverLicenseEditText.getText().toString());
                        params.put("vehicleLicense", vehicleLicenseEditText.getText().toString());

                        TaxifoneServiceClient tsc = new TaxifoneServiceClient(url);

                        return tsc.driverRegistration(params);
                    }

                    ToastUtil.showShortWithMainThread("Não foi possível obter configurações da empresa, tente novamente mais tarde.", NewDriverAccountActivity.this);
                } catch (Exception e) {
                    Log.d(TAG, "erro inesperado", e);
                }
                return null;
            }

            @Override
            protected void onSuccess(GenericResponse response) {

                if (response == null) {
                    Toast.makeText(NewDriverAccountActivity.this, "Não foi possível realizar cadastro, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // On success, the server's message appears in a non-cancelable dialog whose OK
                // closes the screen. On failure, the server error or a default text is shown and
                // the screen stays open; by then the photo files are already deleted, so a retry
                // needs new photos.
                if (response.isStatusSuccess()) {
                    new AlertDialog.Builder(NewDriverAccountActivity.this)
                            .setTitle(R.string.attention)
                            .setCancelable(false)
                            .setMessage(response.getMsg())
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> finish())
                            .show();
                } else {
                    new AlertDialog.Builder(NewDriverAccountActivity.this)
                            .setTitle(R.string.attention)
                            .setCancelable(false)
                            .setMessage(StringUtil.valueOrElse(response.getError(), "Não foi possível realizar cadastro, tente novamente mais tarde."))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Keeps digits only, so "12.345.678-9" becomes "123456789". Letters are dropped too. Both
     * validation and the request use this value.
     */
    private String getRg() {
        return rgEditText.getText().toString().replaceAll("\\D", "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
