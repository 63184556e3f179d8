/*
 * Holds one facility record as a mutable bean: either the five-argument constructor, or the
 * no-argument constructor followed by setters, fills the fields, and the getters return them
 * unchanged. Every field is a boxed type or String, so each stays null until it is set. facilityId
 * has a getter but no setter, so it can only come from the five-argument constructor.
 */
package ke.co.sublime.matrix.sims.toolkit.models;

public class Facility {
    private String mfl;
    private String facility;
    private Integer noOfSims;
    private String locationDetails;
    private Integer facilityId;

    public Facility() {

    }

    /**
     * Arguments go straight into the fields with no checks, so null values are kept as null.
     */
    public Facility(String mfl, String facility, Integer noOfSims, String locationDetails, Integer facilityId) {
        this.mfl = mfl;
        this.facility = facility;
        this.noOfSims = noOfSims;
        this.locationDetails = locationDetails;
        this.facilityId = facilityId;
    }

    public String getMfl() {
        return mfl;
    }

    public String getFacility() {
        return facility;
    }

    public Integer getNoOfSims() {
        return noOfSims;
    }

    public Integer getFacilityId() {
        return facilityId;
    }

    public String getLocationDetails() {
        return locationDetails;
    }

    public void setMfl(String mfl) {
        this.mfl = mfl;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public void setNoOfSims(Integer noOfSims) {
        this.noOfSims = noOfSims;
    }

    public void setLocationDetails(String locationDetails) {
        this.locationDetails = locationDetails;
    }
}
