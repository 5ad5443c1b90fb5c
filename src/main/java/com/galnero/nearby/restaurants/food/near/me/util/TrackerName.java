/*
 * Names three tracker kinds as enum constants: app, global and ecommerce.
 */
package com.galnero.nearby.restaurants.food.near.me.util;

public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
