/*
 * Shows a form for choosing the organisational options of a job request, then sends the request.
 * onCreate reads the original GenerateJobMessage and the server's GenerateJobResponseMessage from
 * the intent extras and labels the five level sections from the response body. It then fills the
 * view model from the highest level whose list is non-empty, selecting the first entry and
 * cascading into its children. Pressing OK rebuilds a GenerateJobMessage from the original's
 * fields plus the current spinner and text values, and posts it off the main thread. A later
 * GenerateJobResponseMessage arriving through onMessage shows its text and closes the screen when
 * its status is "S".
 */
package br.com.raldazo.taxifonedriver.feature.generatejob;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.MessageAwareActivity;
import br.com.raldazo.taxifonedriver.databinding.GenerateJobOptionsActivityBinding;
import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.LangUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class GenerateJobOptionsActivity extends MessageAwareActivity {

  private static String TAG = GenerateJobOptionsActivity.class.getSimpleName();

  /**
   * This key and the next one carry the serialized request and the server response that onCreate
   * reads.
   */
  public static String EXTRA_GENERATE_JOB_MESSAGE = GenerateJobOptionsActivity.class.getSimpleName() + ".EXTRA_GENERATE_JOB_MESSAGE";

  public static String EXTRA_GENERATE_JOB_RESPONSE_MESSAGE = GenerateJobOptionsActivity.class.getSimpleName() + ".EXTRA_GENERATE_JOB_RESPONSE_MESSAGE";

  /**
   * save copies this message's type, company code, name, phone and password into the new request.
   */
  private GenerateJobMessage originalGenerateJobMessage;

  /**
   * This field is shared by onCreate, which fills the form from it, and save, which checks its
   * extra lists to choose between the text field and the spinner.
   */
  private GenerateJobResponseMessage.Body messageBody;

  private TextView level1NameTextView;
  private LinearLayout level1Layout;
  private Spinner level1Spinner;

  private TextView level2NameTextView;
  private LinearLayout level2Layout;
  private Spinner level2Spinner;

  private TextView level3NameTextView;
  private LinearLayout unitLayout;
  private Spinner unitSpinner;

  private TextView level4NameTextView;
  private LinearLayout departmentLayout;
  private Spinner departmentSpinner;

  private TextView level5NameTextView;
  private LinearLayout costCenterLayout;
  private Spinner costCenterSpinner;

  private ViewGroup extra1Layout;
  private TextView extra1TextView;
  private EditText extra1EditText;
  private Spinner extra1Spinner;

  private ViewGroup extra2Layout;
  private TextView extra2TextView;
  private EditText extra2EditText;
  private Spinner extra2Spinner;

  private GenerateJobOptionsVM vm;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    GenerateJobResponseMessage generateJobResponseMessage;

    Bundle extras = getIntent().getExtras();

    // When there are no extras, an empty response with an empty level4List is built so the view
    // model still gets a body.
    if (extras != null) {
      originalGenerateJobMessage = (GenerateJobMessage) extras.getSerializable(EXTRA_GENERATE_JOB_MESSAGE);
      generateJobResponseMessage = (GenerateJobResponseMessage) extras.getSerializable(EXTRA_GENERATE_JOB_RESPONSE_MESSAGE);
    } else {
      generateJobResponseMessage = new GenerateJobResponseMessage();
      generateJobResponseMessage.getBody().level4List = new ArrayList<>();
    }

    messageBody = generateJobResponseMessage.getBody();

    // Inflates the layout and attaches the view model. The findViewById lookups below depend on
    // this inflation having happened first.
    GenerateJobOptionsActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.generate_job_options_activity);
    vm = new GenerateJobOptionsVM();
    vm.setMessageBody(generateJobResponseMessage.getBody());
    binding.setVm(vm);

    level1NameTextView = findViewById(R.id.level1NameTextView);
    level1Layout = findViewById(R.id.level1Layout);
    level1Spinner = findViewById(R.id.level1Spinner);

    level2NameTextView = findViewById(R.id.level2NameTextView);
    level2Layout = findViewById(R.id.level2Layout);
    level2Spinner = findViewById(R.id.level2Spinner);
    level3NameTextView = findViewById(R.id.level3NameTextView);
    unitLayout = findViewById(R.id.unitLayout);
    unitSpinner = findViewById(R.id.unitSpinner);

    level4NameTextView = findViewById(R.id.level4NameTextView);
    departmentLayout = findViewById(R.id.departmentLayout);
    departmentSpinner = findViewById(R.id.departmentSpinner);

    level5NameTextView = findViewById(R.id.level5NameTextView);
    costCenterLayout = findViewById(R.id.costCenterLayout);
    costCenterSpinner = findViewById(R.id.costCenterSpinner);

    extra1Layout = findViewById(R.id.extra1Layout);
    extra1TextView = findViewById(R.id.extra1TextView);
    extra1EditText = findViewById(R.id.extra1EditText);
    extra1Spinner = findViewById(R.id.extra1Spinner);

    extra2Layout = findViewById(R.id.extra2Layout);
    extra2TextView = findViewById(R.id.extra2TextView);
    extra2EditText = findViewById(R.id.extra2EditText);
    extra2Spinner = findViewById(R.id.extra2Spinner);

    // Section titles come from the response body, and valueOrElse is given the fixed label for
    // each section.
    level1NameTextView.setText(LangUtil.valueOrElse(messageBody.level1Name, "Nível 1"));
    level2NameTextView.setText(LangUtil.valueOrElse(messageBody.level2Name, "Nível 2"));
    level3NameTextView.setText(LangUtil.valueOrElse(messageBody.level3Name, "Unidade"));
    level4NameTextView.setText(LangUtil.valueOrElse(messageBody.level4Name, "Departamento"));
    level5NameTextView.setText(LangUtil.valueOrElse(messageBody.level5Name, "Centro de Custo"));

    findViewById(R.id.okButton).setOnClickListener(v -> save());

    // Only the first non-empty list starts the chain. For example, if level1List is empty and
    // level2List has entries, setLevel starts at 2 and descends through first children to levels 3
    // and 4. With no level lists at all, only the cost centers are shown.
    if (!LangUtil.isNullOrEmpty(messageBody.level1List)) {
      setLevel(messageBody.level1List, 1);

    } else if (!LangUtil.isNullOrEmpty(messageBody.level2List)) {
      setLevel(messageBody.level2List, 2);

    } else if (!LangUtil.isNullOrEmpty(messageBody.level3List)) {

      setLevel(messageBody.level3List, 3);

    } else if (!LangUtil.isNullOrEmpty(messageBody.level4List)) {

      setLevel(messageBody.level4List, 4);

    } else if (!LangUtil.isNullOrEmpty(messageBody.costCenters)) {
      setCostCenter(messageBody.costCenters);
    }
  }

  /**
   * Selects the first entry of levelList and publishes the list, then descends into that entry's
   * children. levelList must be non-empty. At level 4 its entries must be Department, whose cost
   * centers, possibly none, end the chain.
   */
  private void setLevel(List<? extends Level> levelList, int level) {

    vm.getLevelObservable(level).set(levelList.get(0));
    vm.getLevelListObservable(level).set(levelList);

    if (level == 4) {
      setCostCenter(((Department) levelList.get(0)).getCostCenters());
    } else if (!LangUtil.isNullOrEmpty(levelList.get(0).getChildren())) {
      setLevel(levelList.get(0).getChildren(), level + 1);
    }
  }

  /**
   * The first entry, if any, becomes the default selection; an empty list hides the section.
   */
  private void setCostCenter(List<String> costCenters) {
    if (!LangUtil.isNullOrEmpty(costCenters)) {
      vm.costCenterObservable.set(costCenters.get(0));
    }
    vm.costCenterListObservable.set(costCenters);
  }

  private void save() {
    // The request runs on TaskExecutor, bounded by the configured total HTTP timeout, and the
    // result is delivered to onComplete.
    TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
      @Override
      public RemoteServiceResponse doInBackground() {
        GenerateJobMessage generateJobMessage = new MessageBuilder(GenerateJobOptionsActivity.this).createGenerateJobMessage(originalGenerateJobMessage
                .getBody()
                .getType(),
            originalGenerateJobMessage.getBody().getCompanyCode(),
            originalGenerateJobMessage.getBody().getReOrName(),
            originalGenerateJobMessage.getBody().getPhone(),
            originalGenerateJobMessage.getBody().getPassword());

        GenerateJobMessage.Body body = generateJobMessage.getBody();
        // When no department is selected, departmentId stays unset on the new body.
        Department department = (Department) departmentSpinner.getSelectedItem();
        if (department != null) {
          body.setDepartmentId(department.getId());
        }
        body.setCostCenter((String) costCenterSpinner.getSelectedItem());
        // If the server sent no choices for extra1, the free text typed into the EditText is used;
        // otherwise the spinner's selection is used. extra2 follows the same rule.
        body.setExtra1(LangUtil.isNullOrEmpty(messageBody.extra1List) ? extra1EditText.getText().toString() : (String) extra1Spinner.getSelectedItem());
        body.setExtra2(LangUtil.isNullOrEmpty(messageBody.extra2List) ? extra2EditText.getText().toString() : (String) extra2Spinner.getSelectedItem());

        return RemoteService.postMessage(generateJobMessage, GenerateJobOptionsActivity.this);
      }

      @Override
      public void onComplete(RemoteServiceResponse response) {
        // The toast only confirms whether the post succeeded. The screen closes later, when
        // onMessage receives the server's response.
        if (response.isSuccess()) {
          Toast.makeText(GenerateJobOptionsActivity.this, "Geração de corrida solicitada.", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(GenerateJobOptionsActivity.this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
        }
      }
    }, Preferences.getInstance().getHttpTotalTimeout());
  }

  @Override
  protected void onMessage(Message message) {
    if (message instanceof GenerateJobResponseMessage) {
      GenerateJobResponseMessage responseMessage = (GenerateJobResponseMessage) message;
      if (!StringUtil.isNullOrEmpty(responseMessage.getBody().message)) {
        Toast.makeText(this, responseMessage.getBody().message, Toast.LENGTH_LONG).show();
      }
      // Only status "S" closes the screen; any other status leaves the form open after showing the
      // message.
      if ("S".equals(responseMessage.getBody().status)) {
        finish();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The action-bar up arrow closes the screen the same way the back button does.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
}
