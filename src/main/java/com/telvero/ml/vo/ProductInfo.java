/*
 * Serializable container for one product's details, set and read through plain accessors with no
 * validation or derived values. With no declared serialVersionUID, the runtime computes one from
 * the class shape, so adding or removing fields makes earlier serialized instances fail to
 * deserialize.
 */
package com.telvero.ml.vo;

import java.io.Serializable;

/**
 * Data info container for Products
 */
@SuppressWarnings("serial")
public class ProductInfo implements Serializable {
    /**
     * Independent of stock and quantity; nothing here keeps them consistent.
     */
    private boolean available;
    private String brand;
    private int price;
    /**
     * quantity and stock are separate counters, and setting one leaves the other unchanged.
     */
    private int quantity;
    private int stock;
    private String size;
    private String category;
    private String color;
    private String description;
    private String title;
    private String type;
    /**
     * Stored as given, with no URL format check.
     */
    private String imageUrl;

    public int getPrice() {
        return price;
    }

    /**
     * A plain int with no unit or range check, so negative values are stored as given.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * The flag defaults to false, so a product reads as unavailable until this is called.
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }
}
