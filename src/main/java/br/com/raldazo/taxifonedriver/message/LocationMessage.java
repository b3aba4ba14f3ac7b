/*
 * Wraps a status, a pendency count and optional location and taximeter readings as a typed
 * message. Its body exposes public fields instead of accessors, so callers read and write them
 * directly.
 */
package br.com.raldazo.taxifonedriver.message;

import br.com.raldazo.taxifonedriver.valueobject.LocationSerializable;

public class LocationMessage extends Message<LocationMessage.LocationMessageBody> {

    public static final String TYPE = "LocationMessage";

    private LocationMessageBody body = new LocationMessageBody();

    @Override
    public LocationMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(LocationMessageBody body) {
        this.body = body;
    }

    /**
     * The only constructor: it sets status and pendencies and leaves every other body field null.
     * Because pendencies is an int, it can never be null.
     */
    public LocationMessage(String status, int pendencies) {
        this.body.status = status;
        this.body.pendencies = pendencies;
    }

    public class LocationMessageBody extends MessageBody {

        public String status;
        public LocationSerializable fineFusedLocation;
        public LocationSerializable inputLocation;
        public Integer secsBetweenLocations;
        public int pendencies;
        public String log;
        public Double taximeterPrice;
        public Double taximeterDistanceFlag1;
        public Double taximeterDistanceFlag2;
        public Long taximeterStoppedTime;

    }

}
