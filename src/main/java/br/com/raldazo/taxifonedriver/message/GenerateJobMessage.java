/*
 * Carries a request to generate a job as a body of nine plain string fields. The sender fills the
 * fields through setters before posting, and Message.serialize writes the body into the common
 * header-and-body envelope. Only type, company code, reOrName, phone and password have getters and
 * can be read back. Department, cost center and the two extras can only be written here, so they
 * reach the server through serialization alone.
 */
package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server to generate a job. The reply is a GenerateJobResponseMessage; with status "O"
 * the options chosen on GenerateJobOptionsActivity go back in a new message of this type.
 */
public class GenerateJobMessage extends Message<GenerateJobMessage.Body> {

    /**
     * Created with the message, so the setters can be called on getBody() right after
     * construction; setBody swaps in a whole new body instead.
     */
    private Body body = new Body();

    public static class Body extends MessageBody {

        private String type;
        private String companyCode;
        private String reOrName;
        private String phone;
        private String password;
        private String departmentId;
        private String costCenter;
        private String extra1;
        private String extra2;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }

        public String getReOrName() {
            return reOrName;
        }

        public void setReOrName(String reOrName) {
            this.reOrName = reOrName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * The four fields from here on have setters but no getters, so within this class they are
         * only ever written.
         */
        public void setDepartmentId(String departmentId) {
            this.departmentId = departmentId;
        }

        public void setCostCenter(String costCenter) {
            this.costCenter = costCenter;
        }

        public void setExtra1(String extra1) {
            this.extra1 = extra1;
        }

        public void setExtra2(String extra2) {
            this.extra2 = extra2;
        }
    }

    public GenerateJobMessage() {
    }

    @Override
    public Body getBody() {
        return body;
    }

    /**
     * Replaces the body wholesale, so values set on the previous body do not carry over.
     */
    @Override
    public void setBody(Body body) {
        this.body = body;
    }

}
