/*
 * Holds one billing address as read-only strings and can be written with Java serialization.
 * equals and hashCode both use all eleven fields, including the private id and company. Two
 * addresses are therefore equal only when every field matches. toString prints every field.
 */
package ecommerce.privaza.shopify.service.model

import java.io.Serializable

class BillingAddress(
        private val id: String,
        val address1: String,
        val address2: String,
        val phone: String,
        private val company: String,
        val firstName: String,
        val lastName: String,
        val zip: String,
        val country: String,
        val city: String,
        val provience: String
) : Serializable {


    /**
     * Kotlin classes are final by default, so the is check admits only BillingAddress itself, and
     * each != compares the strings with equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BillingAddress) return false

        if (id != other.id) return false
        if (address1 != other.address1) return false
        if (address2 != other.address2) return false
        if (phone != other.phone) return false
        if (company != other.company) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (zip != other.zip) return false
        if (country != other.country) return false
        if (city != other.city) return false
        if (provience != other.provience) return false
        return true
    }

    /**
     * The same fields are combined in the same order as equals, so equal addresses get equal
     * hashes. For example, with every field empty, each "".hashCode() adds 0 and the result stays
     * 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + address1.hashCode()
        result = 31 * result + address2.hashCode()
        result = 31 * result + phone.hashCode()
        result = 31 * result + company.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + zip.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + provience.hashCode()
        return result
    }

    override fun toString(): String {
        // Lists every field in declaration order, the private ones included.
        return "BillingAddress(id=$id, address1=$address1, address2=$address2, phone=$phone, company=$company, firstName=$firstName, lastName=$lastName, zip=$zip, country=$country, city=$city, provience=$provience)"
    }


}
