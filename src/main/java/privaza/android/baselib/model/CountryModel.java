/*
 * Holds a country, or one of its provinces, with an id, code and tax values, as a Serializable.
 * provinces nests the same type, so a country and all of its provinces serialize together in one
 * object graph.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country, or a province of one, with its tax data.
 */
public class CountryModel implements Serializable {

    /**
     * Fields are public and also have getters and setters, so both routes read and write the same
     * values.
     */
    public long id;
    public long country_id;
    public String name;
    public String code;
    /**
     * A plain double with no unit or range enforced here; it defaults to 0.
     */
    public double tax;
    public String tax_name;
    public String tax_type;
    /**
     * May be null; this class never creates the list, and each entry may carry its own provinces.
     */
    public ArrayList<CountryModel> provinces;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCountry_id() {
        return country_id;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public String getTax_name() {
        return tax_name;
    }

    public void setTax_name(String tax_name) {
        this.tax_name = tax_name;
    }

    public String getTax_type() {
        return tax_type;
    }

    public void setTax_type(String tax_type) {
        this.tax_type = tax_type;
    }

    public ArrayList<CountryModel> getProvinces() {
        return provinces;
    }

    public void setProvinces(ArrayList<CountryModel> provinces) {
        this.provinces = provinces;
    }
}
