/*
 * Serializable response to a job-generation request. The body carries a status code and message,
 * plus option lists and level names for a status that asks for options. Gson maps JSON keys in
 * Portuguese onto English field names.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.dto.Department;
import br.com.raldazo.taxifonedriver.dto.Level1;
import br.com.raldazo.taxifonedriver.dto.Level2;
import br.com.raldazo.taxifonedriver.dto.Unit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GenerateJobResponseMessage extends Message<GenerateJobResponseMessage.Body> implements Serializable {

    public static final String TYPE = GenerateJobResponseMessage.class.getSimpleName();

    private Body body = new Body();

    public static class Body extends ResponseMessageBody implements Serializable {

        /**
         * The three values expected in status: success, failure, or a request to choose among the
         * returned options.
         */
        public static final String STATUS_SUCCESS = "S";
        public static final String STATUS_FAIL = "F";
        public static final String STATUS_ASK_OPTIONS = "O";

        public String status;
        public String message;

        /**
         * SerializedName makes Gson read and write the JSON key "niveis1" for this field, so
         * renaming the field does not change the wire format.
         */
        @SerializedName("niveis1")
        public List<Level1> level1List;

        @SerializedName("niveis2")
        public List<Level2> level2List;

        @SerializedName("unidades")
        public List<Unit> level3List;

        @SerializedName("departamentos")
        public List<Department> level4List;

        /**
         * Unlike the level lists, cost centres arrive as plain strings.
         */
        @SerializedName("centrosDeCusto")
        public List<String> costCenters;

        /**
         * Five level names exist for four level lists, with costCenters presumably filling the
         * last position; nothing here links names to lists.
         */
        public String level1Name;
        public String level2Name;
        public String level3Name;
        public String level4Name;
        public String level5Name;

        public String extra1;
        public String extra2;
        public List<String> extra1List;
        public List<String> extra2List;

    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }
}
