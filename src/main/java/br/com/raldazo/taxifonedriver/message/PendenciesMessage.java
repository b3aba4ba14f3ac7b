package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs waiting for a driver, pushed by the server. The list replaces the previous one.
 */
public class PendenciesMessage extends Message<PendenciesMessage.PendenciesMessageBody> {

    private PendenciesMessageBody body = new PendenciesMessageBody();

    public static class PendenciesMessageBody extends MessageBody {

        private List<Pendency> jobList = new ArrayList<>();

        public List<Pendency> getJobList() {
            return jobList;
        }
    }

    /**
     * One pending job; the driver picks it by its QRU.
     */
    public static class Pendency implements Serializable {

        private String qru;
        private String description;

        public String getQru() {
            return qru;
        }

        public String getDescription() {
            return description;
        }
    }

    public PendenciesMessage() {
    }

    @Override
    public PendenciesMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(PendenciesMessageBody body) {
        this.body = body;
    }

}
