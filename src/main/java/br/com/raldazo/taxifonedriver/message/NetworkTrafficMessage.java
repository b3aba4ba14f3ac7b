/*
 * Reports one day of network traffic. The sender fills the body through setters with device
 * details, per-channel counts and totals already computed elsewhere. The body goes out inside the
 * common envelope. It has no getters, so nothing in this class reads the counts back.
 */
package br.com.raldazo.taxifonedriver.message;

/**
 * Daily network traffic report, one message per day. Byte counts are per channel; the totals are
 * computed by NetworkTrafficService.
 */
public class NetworkTrafficMessage extends Message<NetworkTrafficMessage.NetworkTrafficMessageBody> {

    private NetworkTrafficMessageBody body = new NetworkTrafficMessageBody();

    public static class NetworkTrafficMessageBody extends MessageBody {

        /**
         * yyyyMMdd.
         */
        private String date;
        private String androidVersion;
        private String deviceModel;
        /**
         * Per-channel counts are boxed Long, so a channel whose figure was never set stays null
         * rather than 0.
         */
        private Long middlewareIn;
        private Long middlewareOut;
        private Long firebaseIn;
        private Long propertiesIn;
        private Long propertiesUpdates;
        private Long ftpOut;
        /**
         * The totals are primitive long, so they start at 0 and are written even when never set,
         * unlike the channel counts.
         */
        private long totalIn;
        private long totalOut;

        public void setDate(String date) {
            this.date = date;
        }

        public void setAndroidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setMiddlewareIn(Long middlewareIn) {
            this.middlewareIn = middlewareIn;
        }

        public void setMiddlewareOut(Long middlewareOut) {
            this.middlewareOut = middlewareOut;
        }

        public void setFirebaseIn(Long firebaseIn) {
            this.firebaseIn = firebaseIn;
        }

        public void setPropertiesIn(Long propertiesIn) {
            this.propertiesIn = propertiesIn;
        }

        public void setPropertiesUpdates(Long propertiesUpdates) {
            this.propertiesUpdates = propertiesUpdates;
        }

        public void setFtpOut(Long ftpOut) {
            this.ftpOut = ftpOut;
        }

        /**
         * Nothing here checks that the totals match the channel counts; they go out exactly as
         * given.
         */
        public void setTotalIn(long totalIn) {
            this.totalIn = totalIn;
        }

        public void setTotalOut(long totalOut) {
            this.totalOut = totalOut;
        }
    }

    public NetworkTrafficMessage() {
    }

    @Override
    public NetworkTrafficMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(NetworkTrafficMessageBody body) {
        this.body = body;
    }

}
