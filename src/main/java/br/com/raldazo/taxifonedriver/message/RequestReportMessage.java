package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server for a report of one of the types in the configured report list. The reply is a
 * ReportMessage.
 */
public class RequestReportMessage extends Message<RequestReportMessage.RequestReportMessageBody> {

    private RequestReportMessageBody body = new RequestReportMessageBody();

    public static class RequestReportMessageBody extends MessageBody {

        private String reportType;

        public void setReportType(String reportType) {
            this.reportType = reportType;
        }
    }

    public RequestReportMessage(String reportType) {
        this.body.setReportType(reportType);
    }

    @Override
    public RequestReportMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(RequestReportMessageBody body) {
        this.body = body;
    }

}
