/*
 * Holds one passenger of a job as a DBFlow model, read and written through JobPassenger_Table.
 * Rows are found by qru, either all passengers of a job or one by qru and passengerId.
 * copyPassengerDataFromJobMessagePassenger refreshes a model from an incoming message, so the
 * caller must set qru before saving, because qru and passengerId together form the key.
 * passwordMatch checks a typed password against the stored one, and the embarkedAt and
 * disembarkedAt dates are only set from outside this class.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.message.JobMessagePassenger;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * One passenger of a job, in the `JobPassenger` table keyed by qru and passengerId.
 */
public class JobPassenger extends BaseModel {

    /**
     * This key part is shared by every passenger row of the same job, and by the job's log lines
     * in JobLog; both finders filter on it.
     */
    private String qru;
    private String passengerId;
    private String name;
    private String mobile;
    private String re;
    private String password;
    private String addressOrigin;
    private String addressOriginReference;
    /**
     * The coordinates are boxed so they can hold null, which is stored as NULL in the REAL
     * columns.
     */
    private Double latitudeOrigin;
    private Double longitudeOrigin;
    private String addressDestination;
    private Double latitudeDestination;
    private Double longitudeDestination;
    /**
     * Kept as text exactly as it was copied from the message; nothing in this class parses it.
     */
    private String validateStartDistance;
    /**
     * Stored as INTEGER through the table's Date converter; a null Date is stored as NULL.
     */
    private Date embarkedAt;
    private Date disembarkedAt;

    public JobPassenger() {
    }

    /**
     * Ordered by the passengerId text, so "10" comes before "2".
     */
    public static List<JobPassenger> findAllByQruOrderByPassengerId(String qru) {
        // The flag true asks for ascending order; a qru with no passengers gives an empty list.
        return SQLite.select()
                .from(JobPassenger.class)
                .where(JobPassenger_Table.qru.eq(qru))
                .orderBy(JobPassenger_Table.passengerId, true)
                .queryList();
    }

    public static JobPassenger findByQruAndPassengerId(String qru, String passengerId) {
        // Both key columns are matched, so at most one row can fit; querySingle returns null when
        // none does.
        return SQLite.select()
                .from(JobPassenger.class)
                .where(JobPassenger_Table.qru.eq(qru), JobPassenger_Table.passengerId.eq(passengerId))
                .querySingle();
    }

    /**
     * Copies the passenger data of a job message. qru is left to the caller, and the embark
     * times stay as they are.
     */
    public static void copyPassengerDataFromJobMessagePassenger(JobMessagePassenger source, JobPassenger target) {
        // passengerId is overwritten as well, so saving a target that was loaded under a different
        // id works on the row of the new id and leaves the old row in place.
        target.setPassengerId(source.getPassengerId());
        target.setName(source.getName());
        target.setMobile(source.getMobile());
        target.setRe(source.getRe());
        target.setPassword(source.getPassword());
        target.setAddressOrigin(source.getAddressOrigin());
        target.setAddressOriginReference(source.getAddressOriginReference());
        target.setLatitudeOrigin(source.getLatitudeOrigin());
        target.setLongitudeOrigin(source.getLongitudeOrigin());
        target.setAddressDestination(source.getAddressDestination());
        target.setLatitudeDestination(source.getLatitudeDestination());
        target.setLongitudeDestination(source.getLongitudeDestination());
        target.setValidateStartDistance(source.getValidateStartDistance());
    }

    public boolean passwordMatch(String typedPassword) {
        // A stored null never matches, not even a typed null. Otherwise the comparison is exact
        // and case-sensitive with no trimming: a stored "1234" matches "1234" but not " 1234".
        return password != null && password.equals(typedPassword);
    }

    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddressOrigin() {
        return addressOrigin;
    }

    public void setAddressOrigin(String addressOrigin) {
        this.addressOrigin = addressOrigin;
    }

    public String getAddressOriginReference() {
        return addressOriginReference;
    }

    public void setAddressOriginReference(String addressOriginReference) {
        this.addressOriginReference = addressOriginReference;
    }

    public Double getLatitudeOrigin() {
        return latitudeOrigin;
    }

    public void setLatitudeOrigin(Double latitudeOrigin) {
        this.latitudeOrigin = latitudeOrigin;
    }

    public Double getLongitudeOrigin() {
        return longitudeOrigin;
    }

    public void setLongitudeOrigin(Double longitudeOrigin) {
        this.longitudeOrigin = longitudeOrigin;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public void setAddressDestination(String addressDestination) {
        this.addressDestination = addressDestination;
    }

    public Double getLatitudeDestination() {
        return latitudeDestination;
    }

    public void setLatitudeDestination(Double latitudeDestination) {
        this.latitudeDestination = latitudeDestination;
    }

    public Double getLongitudeDestination() {
        return longitudeDestination;
    }

    public void setLongitudeDestination(Double longitudeDestination) {
        this.longitudeDestination = longitudeDestination;
    }

    public String getValidateStartDistance() {
        return validateStartDistance;
    }

    public void setValidateStartDistance(String validateStartDistance) {
        this.validateStartDistance = validateStartDistance;
    }

    public Date getEmbarkedAt() {
        return embarkedAt;
    }

    public void setEmbarkedAt(Date embarkedAt) {
        this.embarkedAt = embarkedAt;
    }

    public Date getDisembarkedAt() {
        return disembarkedAt;
    }

    public void setDisembarkedAt(Date disembarkedAt) {
        this.disembarkedAt = disembarkedAt;
    }
}
