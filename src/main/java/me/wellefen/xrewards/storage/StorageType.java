package me.wellefen.xrewards.storage;

/**
 * Tipos de almacenamiento soportados
 */
public enum StorageType {
    /**
     * Each value has its own case in StorageManager.initialize. A new value without a case logs an
     * error and uses YAML.
     */
    YAML,
    SQLITE,
    MYSQL
}
