/*
 * Pairs an item name with a category string, both public and also readable through getters.
 */
package com.solvezo.icalldialer.dialer.model;

public class Item {
    public String itemName;
    public String category;

    public Item(String itemName, String category) {
        this.itemName = itemName;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getItemName() {
        return itemName;
    }
}
