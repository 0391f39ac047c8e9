/*
 * Holds one tax line, with tax_name and tax_per as text and tax_amt as a boxed Double. tax_amt is
 * null when unset, so summing several components needs a null check before unboxing.
 */
package telvenex.com.pojo;

public class TaxComponent {
    private String tax_name;
    private String tax_per;
    private Double tax_amt;

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTax_per() {
        return tax_per;
    }

    public void setTax_per(String tax_per) {
        this.tax_per = tax_per;
    }

    public Double getTax_amt() {
        return tax_amt;
    }

    public void setTax_amt(Double tax_amt) {
        this.tax_amt = tax_amt;
    }
}
