/*
 * Checks the generate-job options screen under Robolectric: the server's options reply is parsed
 * with MessageBuilder from header and body JSON, put into the launch intent and shown in cascading
 * spinners. The level-1 choice fills level 2, and that fills the department and cost centre. OK
 * sends a GenerateJobMessage to the in-process server, whose reply closes the screen. setUp logs
 * in, so the request can reach the server.
 */
package br.com.raldazo.taxifonedriver.feature.generatejob;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import br.com.raldazo.taxifonedriver.DeviceHost;
import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.GenerateJobMessage;
import br.com.raldazo.taxifonedriver.message.GenerateJobResponseMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The generate-job options: the cascading choices and the request they end in. */
@RunWith(RobolectricTestRunner.class)
public class GenerateJobOptionsActivityTest {

    /** An options reply (status "O") as the server pushes it, two level-1 entries down to cost centres. */
    private static final String OPTIONS_BODY = "{\"responseSuccess\":true,\"status\":\"O\",\"level1Name\":\"Empresa\",\"niveis1\":["
            + "{\"id\":\"1\",\"nome\":\"Matriz\",\"niveis2\":[{\"id\":\"21\",\"nome\":\"Diretoria\",\"unidades\":[{\"id\":\"31\",\"nome\":\"Sede\","
            + "\"departamentos\":[{\"id\":\"10\",\"nome\":\"Financeiro\",\"centrosDeCusto\":[\"CC-100\",\"CC-110\"]}]}]}]},"
            + "{\"id\":\"2\",\"nome\":\"Filial\",\"niveis2\":[{\"id\":\"22\",\"nome\":\"Vendas\",\"unidades\":[{\"id\":\"32\",\"nome\":\"Loja\","
            + "\"departamentos\":[{\"id\":\"11\",\"nome\":\"Comercial\",\"centrosDeCusto\":[\"CC-200\"]}]}]},"
            + "{\"id\":\"23\",\"nome\":\"Suporte\",\"unidades\":[]}]}]}";

    private DeviceHost host;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start();
        // Login is needed before any test sends a message upstream.
        host.login(DeviceHost.COMPANY_ID, DeviceHost.REMOTE_ID);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Reads the adapter's entry at the position as text, whether or not it is selected.
     */
    private static String item(Spinner spinner, int position) {
        return String.valueOf(spinner.getAdapter().getItem(position));
    }

    @Test
    public void aFirstDepartmentWithoutCostCentersOpensWithTheCostCenterHidden() {
        // A reply with only a department list, whose first department has no cost centres.
        GenerateJobResponseMessage options = (GenerateJobResponseMessage) MessageBuilder.messageFromHeaderAndBody(
                "{\"messageType\":\"GenerateJobResponseMessage\",\"messageId\":\"901\"}",
                "{\"responseSuccess\":true,\"status\":\"O\",\"departamentos\":[{\"id\":\"12\",\"nome\":\"Compras\",\"centrosDeCusto\":[]}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateJobOptionsActivity.class);
        intent.putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE, options);
        GenerateJobOptionsActivity activity = Robolectric.buildActivity(GenerateJobOptionsActivity.class, intent).setup().get();
        host.pump();

        assertEquals("Compras", String.valueOf(((Spinner) activity.findViewById(R.id.departmentSpinner)).getSelectedItem()));
        // An empty cost-centre list for the selected department hides the whole cost-centre
        // layout.
        assertEquals(View.GONE, activity.findViewById(R.id.costCenterLayout).getVisibility());
    }

    @Test
    public void levelOneChoiceFillsLevelTwoAndOkSendsTheGenerateJobMessage() {
        // Builds the request that OK sends; ACME is the company code the body is checked for
        // below.
        GenerateJobMessage request = new MessageBuilder(RuntimeEnvironment.getApplication()).createGenerateJobMessage("Corporativo", "ACME", "12345", "11999990000", "4321");
        GenerateJobResponseMessage options = (GenerateJobResponseMessage) MessageBuilder.messageFromHeaderAndBody(
                "{\"messageType\":\"GenerateJobResponseMessage\",\"messageId\":\"900\"}", OPTIONS_BODY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenerateJobOptionsActivity.class);
        intent.putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_MESSAGE, request);
        intent.putExtra(GenerateJobOptionsActivity.EXTRA_GENERATE_JOB_RESPONSE_MESSAGE, options);
        GenerateJobOptionsActivity activity = Robolectric.buildActivity(GenerateJobOptionsActivity.class, intent).setup().get();
        host.pump();

        Spinner level1 = activity.findViewById(R.id.level1Spinner);
        Spinner level2 = activity.findViewById(R.id.level2Spinner);
        Spinner costCenter = activity.findViewById(R.id.costCenterSpinner);
        // Matriz and Filial at level 1; Matriz, selected first, offers only Diretoria, and its
        // Financeiro department carries CC-100 and CC-110.
        assertEquals(2, level1.getCount());
        assertEquals(1, level2.getCount());
        assertEquals("Diretoria", item(level2, 0));
        assertEquals(2, costCenter.getCount());

        // Choosing Filial refills level 2 with Vendas and Suporte; Vendas is selected, so its
        // Comercial department and CC-200 follow.
        level1.setSelection(1);
        host.pump();
        assertEquals(2, level2.getCount());
        assertEquals("Vendas", item(level2, 0));
        assertEquals("Suporte", item(level2, 1));
        assertEquals("Comercial", String.valueOf(((Spinner) activity.findViewById(R.id.departmentSpinner)).getSelectedItem()));
        assertEquals("CC-200", costCenter.getSelectedItem());

        activity.findViewById(R.id.okButton).performClick();
        JsonObject body = host.awaitReceived("GenerateJobMessage").getAsJsonObject("body");
        assertEquals("ACME", body.get("companyCode").getAsString());
        // 11 is Comercial's id in OPTIONS_BODY, taken from the department selected by the cascade.
        assertEquals("11", body.get("departmentId").getAsString());
        assertEquals("CC-200", body.get("costCenter").getAsString());

        // the server's "S" reply closes the screen with its message
        host.await(() -> activity.isFinishing() ? true : null, 20000);
        // The toast text comes from the server's reply and ends with the company name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" gerada para ACME Ltda."));
    }
}
