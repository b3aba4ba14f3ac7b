package br.com.raldazo.taxifonedriver.messagejob;

import br.com.raldazo.taxifonedriver.message.ReportMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;

/**
 * Asks for a report of the given type; the reply is a ReportMessage with the report's content.
 */
public class ReportMessageJob extends MessageJob<ReportMessage> {

    public static final String JOB_TYPE = ReportMessageJob.class.getSimpleName();

    private String reportType;

    public ReportMessageJob(String reportType) {
        this.reportType = reportType;
    }

    @Override
    public void start() {
        message = MessageBuilder.create().createRequestReportMessage(reportType);
    }
}
