/*
 * Holds one configured reward entry in final fields: the commands to run, money and tokens to pay,
 * items and permissions to grant, and the chance that it is handed out at all. Instances are
 * created only through the nested Builder. The builder's defaults (empty lists, zero amounts, 100%
 * chance) make every unset part a no-op when RewardManager applies the reward.
 */
package me.wellefen.xrewards.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Representa una recompensa configurada
 */
public class Reward {

    /**
     * The key of the reward's section in the rewards config.
     */
    private final String id;
    private final RewardType type;
    private final List<String> commands;
    private final double money;
    private final int tokens;
    private final List<ItemStack> items;
    private final List<String> permissions;
    private final List<String> tempPermissions;
    /**
     * Lifetime in milliseconds of each temporary permission; RewardManager turns it into a
     * Duration for the node expiry.
     */
    private final long permissionDuration;
    /**
     * Percent chance. At 100 or more the reward is always given. At 25.0 it is given when a roll
     * in [0,100) is at most 25.
     */
    private final double chance;

    /**
     * The lists are stored as the builder's own references, not copies, so later changes to those
     * lists show through the getters.
     */
    private Reward(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.commands = builder.commands;
        this.money = builder.money;
        this.tokens = builder.tokens;
        this.items = builder.items;
        this.permissions = builder.permissions;
        this.tempPermissions = builder.tempPermissions;
        this.permissionDuration = builder.permissionDuration;
        this.chance = builder.chance;
    }

    public String getId() {
        return id;
    }

    public RewardType getType() {
        return type;
    }

    public List<String> getCommands() {
        return commands;
    }

    public double getMoney() {
        return money;
    }

    public int getTokens() {
        return tokens;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public List<String> getTempPermissions() {
        return tempPermissions;
    }

    public long getPermissionDuration() {
        return permissionDuration;
    }

    public double getChance() {
        return chance;
    }

    /**
     * Builder pattern para crear recompensas
     */
    public static class Builder {
        private String id;
        private RewardType type;
        /**
         * Empty defaults let RewardManager iterate without null checks when a key is absent from
         * the config.
         */
        private List<String> commands = new ArrayList<>();
        private double money = 0;
        private int tokens = 0;
        private List<ItemStack> items = new ArrayList<>();
        private List<String> permissions = new ArrayList<>();
        private List<String> tempPermissions = new ArrayList<>();
        private long permissionDuration = 0;
        /**
         * The default of 100.0 means no random roll is made.
         */
        private double chance = 100.0;

        /**
         * Only id and type are required; every other field keeps its default unless set.
         */
        public Builder(String id, RewardType type) {
            this.id = id;
            this.type = type;
        }

        public Builder commands(List<String> commands) {
            this.commands = commands;
            return this;
        }

        public Builder money(double money) {
            this.money = money;
            return this;
        }

        public Builder tokens(int tokens) {
            this.tokens = tokens;
            return this;
        }

        public Builder items(List<ItemStack> items) {
            this.items = items;
            return this;
        }

        public Builder permissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder tempPermissions(List<String> tempPermissions) {
            this.tempPermissions = tempPermissions;
            return this;
        }

        public Builder permissionDuration(long permissionDuration) {
            this.permissionDuration = permissionDuration;
            return this;
        }

        public Builder chance(double chance) {
            this.chance = chance;
            return this;
        }

        /**
         * Rewards built from the same builder share its list instances.
         */
        public Reward build() {
            return new Reward(this);
        }
    }
}
