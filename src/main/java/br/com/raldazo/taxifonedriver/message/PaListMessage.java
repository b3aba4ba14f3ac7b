/*
 * Defines the message that carries a list of points, each with a car list, a distance, a name and
 * timed schedule entries. The outer message holds one PaListMessageBody, which holds the list of
 * Pa entries, and each Pa holds its Schedule entries. The cars arrive as a single comma-separated
 * string, and Pa turns it into a list of strings or integers when asked. Schedule parses its
 * stored date text only when dtDate or toString is called.
 */
package br.com.raldazo.taxifonedriver.message;

import android.util.Log;

import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The body starts as an empty PaListMessageBody, so getBody is non-null until setBody replaces it.
 */
public class PaListMessage extends Message<PaListMessage.PaListMessageBody> {

    public static final String TYPE = "PaListMessage";

    private PaListMessageBody body = new PaListMessageBody();

    @Override
    public PaListMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(PaListMessageBody body) {
        this.body = body;
    }

    /**
     * One timed entry of a Pa: dt holds date and time as text in the "yyyy-MM-dd HH:mm" pattern,
     * and obs holds an optional note.
     */
    public static class Schedule implements Serializable {
        private String dt;
        private String obs;

        public Schedule() {
        }

        public Schedule(String dt, String obs) {
            this.dt = dt;
            this.obs = obs;
        }

        /**
         * Parses dt on every call with DateBuilder using the same pattern the text is stored in,
         * so dt must follow "yyyy-MM-dd HH:mm".
         */
        public Date dtDate() {
            return DateBuilder.parse(dt, "yyyy-MM-dd HH:mm");
        }

        /**
         * Shows only the time with an "h" suffix, then the note if there is one; a dt whose time
         * part is 14:30 with obs "x" gives "14:30h - x", and with an empty obs gives "14:30h".
         */
        @Override
        public String toString() {
            // SimpleDateFormat uses the default locale and time zone, and a new one is built per
            // call.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String result =  format.format(this.dtDate()) + "h";
            if (!StringUtil.isNullOrEmpty(obs)) {
                result += " - " + obs;
            }
            return result;
        }

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getObs() {
            return obs;
        }

        public void setObs(String obs) {
            this.obs = obs;
        }
    }

    public static class Pa implements Serializable {

        // Short field names are the serialized keys
        private String c;
        private Long d;
        private String n;
        private List<Schedule> sc;

        /**
         * Splits c on commas after collapsing ", " to ","; for example "12, 15,20" gives
         * ["12","15","20"]. A null or empty c gives a new empty ArrayList, while a non-empty c
         * gives a fixed-size list from Arrays.asList that rejects add and remove.
         */
        public List<String> carList() {
            if (StringUtil.isNullOrEmpty(c)) {
                return new ArrayList<String>();
            } else {
                // Only a single space right after a comma is removed, so "12 ,15" keeps "12 " with
                // its trailing space.
                return Arrays.asList(c.replaceAll(", ", ",").split(","));
            }
        }

        /**
         * Trims each comma-separated part and parses it as an integer; a part that fails to parse
         * is logged and skipped. For example "12, x,15" gives [12, 15], and an empty string gives
         * an empty list because "" fails to parse.
         */
        public List<Integer> carIntegerList() {
            List<Integer> result = new ArrayList<Integer>();
            // Only null is checked here; an empty string still reaches the loop and yields one
            // unparseable part.
            if (c == null) {
                return result;
            }
            for (String car : c.split(",")) {
                try {
                    result.add(Integer.valueOf(car.trim()));
                } catch (Exception e) {
                    Log.d(PaListMessage.class.getSimpleName(), "erro inesperado", e);
                }
            }
            return result;
        }

        public String getName() {
            return n;
        }

        public void setName(String n) {
            this.n = n;
        }

        public Long getDistance() {
            return d;
        }

        public void setDistance(Long d) {
            this.d = d;
        }

        public String getCars() {
            return c;
        }

        public void setCars(String c) {
            this.c = c;
        }

        public List<Schedule> getSchedule() {
            return sc;
        }

        public void setSchedule(List<Schedule> sc) {
            this.sc = sc;
        }

    }

    /**
     * The payload of PaListMessage; paList starts null until it is set.
     */
    public static class PaListMessageBody extends MessageBody {

        private List<Pa> paList;

        public List<Pa> getPaList() {
            return paList;
        }

        public void setPaList(List<Pa> paList) {
            this.paList = paList;
        }

    }

}
