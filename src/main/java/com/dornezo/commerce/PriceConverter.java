/*
 * Reduces a price string to its digits and dots, after turning commas into dots.
 */
package com.dornezo.commerce;

public class PriceConverter {

    public static String getCommonPrice(String priceWithMonetary) {

        priceWithMonetary = priceWithMonetary.replace(',', '.');
        String priceWithoutMonetary = "";
        String chain = priceWithMonetary;
        String[] listChain = chain.split("");
        // split("") gives single characters; e.g. "12,50 €" becomes "12.50".
        for (int i = 0; i < listChain.length; i++) {
            if (listChain[i].matches("[0-9.]"))
                priceWithoutMonetary = priceWithoutMonetary + listChain[i];
        }

        return priceWithoutMonetary;
    }
}
