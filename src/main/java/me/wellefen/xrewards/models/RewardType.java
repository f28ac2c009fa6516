package me.wellefen.xrewards.models;

/**
 * Tipos de recompensas disponibles
 */
public enum RewardType {
    DAILY,
    WEEKLY,
    MONTHLY
}
