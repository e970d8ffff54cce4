/*
 * Holds the shop's name, country code, card vault URL and a set of a_2 values as one Serializable
 * value whose fields are all fixed at construction; serializing it needs the set and its elements
 * to be serializable too.
 */
package ecommerce.privaza.shopify.service.model;

import java.io.Serializable;
import com.shopify.buy3.b.a_2;
import java.util.Set;

/**
 * The shop's name and payment settings: accepted card brands, country and card vault url.
 */
public class ShopModel implements Serializable {

    public final String name;
    public final Set<a_2> acceptedCardBrands;
    public final String countryCode;
    public final String cardVaultUrl;

    public ShopModel(String name, Set<a_2> acceptedCardBrands, String countryCode, String cardVaultUrl) {
        this.name = name;
        this.acceptedCardBrands = acceptedCardBrands;
        this.countryCode = countryCode;
        this.cardVaultUrl = cardVaultUrl;
    }
}
