package zps.food.util;

// ADDITIONAL_DATA of an eco schema: where the product comes from and who certified it
public class AdditionalData {
    private final int orgId;
    private final String orgCertId;
    private final String source;

    public AdditionalData(int orgId, String orgCertId, String source) {
        this.orgId = orgId;
        this.orgCertId = orgCertId;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public String getCertificate() {
        return orgCertId;
    }
}
